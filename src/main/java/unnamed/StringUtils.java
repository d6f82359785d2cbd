/*
 * Static text helpers for joining, reading streams and readers fully, null-tolerant conversion and
 * comparison, MD5 hex digests, fixed-length splitting and $name placeholder substitution. Most go
 * through toTextOr, which maps null to "" and turns streams, readers, arrays and collections into
 * text. I/O and digest errors surface as RuntimeException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtils {
    private static final int BUFFER_SIZE = 4096;

    /**
     * The first element is always written, even if blank, and later blank ones are skipped. index
     * counts written elements, and lastSeparator is used when index reaches the list size. For
     * example, [a, b, c] with ", " and " and " gives "a, b and c". If any later element was
     * skipped, index never reaches the size and only separator appears.
     */
    public static <T> String joinWithLast(String separator, String lastSeparator, Collection<T> list) {
        if(list != null && !list.isEmpty()) {
            Iterator iter = list.iterator();
            StringBuilder sb = new StringBuilder(toText(iter.next()));
            int index = 1;

            while(iter.hasNext()) {
                Object obj = iter.next();
                if(isNotBlank(obj)) {
                    ++index;
                    sb.append(index == list.size()?lastSeparator:separator);
                    sb.append(toText(obj));
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static <T> String joinWithLast(String separator, String lastSeparator, T... array) {
        return joinWithLast(separator, lastSeparator, Arrays.asList(array));
    }

    /**
     * The first element is kept even if blank, and later blank ones are dropped: join("-", "a", "
     * ", "b") gives "a-b". A null or empty list gives "".
     */
    public static <T> String join(String separator, Collection<T> list) {
        if(list != null && !list.isEmpty()) {
            Iterator iter = list.iterator();
            StringBuilder sb = new StringBuilder(toText(iter.next()));

            while(iter.hasNext()) {
                Object obj = iter.next();
                if(isNotBlank(obj)) {
                    sb.append(separator);
                    sb.append(toText(obj));
                }
            }

            return sb.toString();
        } else {
            return "";
        }
    }

    public static <T> String join(String separator, T... array) {
        return join(separator, Arrays.asList(array));
    }

    /**
     * Decodes as UTF-8 whatever the platform default; the stream is read to its end but not
     * closed.
     */
    public static String readStream(InputStream input) {
        StringWriter output = new StringWriter();
        copy(new InputStreamReader(input, Charset.forName("utf-8")), output);
        return output.toString();
    }

    public static String readAll(Reader input) {
        StringWriter output = new StringWriter();
        copy(input, output);
        return output.toString();
    }

    /**
     * Returns -1 instead of a wrapped value past Integer.MAX_VALUE chars; copyLong gives the exact
     * count.
     */
    public static int copy(Reader input, Writer output) {
        long count = copyLong(input, output);
        return count > 2147483647L?-1:(int)count;
    }

    /**
     * Copies in 4096-char chunks until read returns -1, wrapping IOException in RuntimeException.
     * Neither side is closed.
     */
    public static long copyLong(Reader input, Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[BUFFER_SIZE];
            long count = 0L;

            int n;
            for(; -1 != (n = input.read(buffer)); count += (long)n) {
                output.write(buffer, 0, n);
            }

            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String toText(Object obj) {
        return toTextOr(obj, "");
    }

    /**
     * Streams and readers are consumed by conversion, so converting the same one again yields only
     * what remains. Arrays and collections are joined with ", ", recursing through toText.
     */
    public static String toTextOr(Object obj, String ifObjNull) {
        String result = ifObjNull;
        if(obj != null) {
            if(obj instanceof InputStream) {
                result = readStream((InputStream)obj);
            } else if(obj instanceof Reader) {
                result = readAll((Reader)obj);
            } else if(obj instanceof Object[]) {
                result = join(", ", (Object[])obj);
            } else if(obj instanceof Collection) {
                result = join(", ", (Collection)obj);
            } else {
                result = obj.toString();
            }
        }

        return result;
    }

    /**
     * null, "" and whitespace-only text count as blank. Because toText reads streams, testing an
     * InputStream or Reader consumes it, and join's isNotBlank check does the same before
     * appending.
     */
    public static boolean isBlank(Object obj) {
        return toText(obj).trim().length() == 0;
    }

    public static boolean isNotBlank(Object obj) {
        return toText(obj).trim().length() != 0;
    }

    /**
     * Integer.toHexString sign-extends, so a negative byte gives eight digits and the last two are
     * kept. Byte -1 gives "ffffffff", kept as "ff"; byte 10 gives "a", padded to "0a". The result
     * is 32 lowercase hex chars.
     */
    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] array = digest.digest(value.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();

            for(byte b : array) {
                String hex = Integer.toHexString(b);
                if(hex.length() == 1) {
                    sb.append('0');
                    sb.append(hex.charAt(hex.length() - 1));
                } else {
                    sb.append(hex.substring(hex.length() - 2));
                }
            }

            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * null becomes "", and only the first char is upper-cased: "hello" becomes "Hello".
     */
    public static String capitalize(String str) {
        String s = toText(str);
        if(s.length() >= 2) {
            s = s.substring(0, 1).toUpperCase() + s.substring(1);
        } else if(s.length() >= 1) {
            s = s.toUpperCase();
        }

        return s;
    }

    /**
     * null compares equal to "": sameText(null, "") is true.
     */
    public static boolean sameText(Object obj1, Object obj2) {
        return toText(obj1).equals(toText(obj2));
    }

    public static boolean sameTextIgnoreCase(Object obj1, Object obj2) {
        return toText(obj1).toLowerCase().equals(toText(obj2).toLowerCase());
    }

    /**
     * The piece count is the ceiling of length/maxLength, so length 10 with maxLength 4 gives
     * 9/4+1 = 3 pieces of 4, 4 and 2. Blank input or maxLength 0 returns an empty array.
     */
    public static String[] splitByLength(String src, int maxLength) {
        if(!isBlank(src) && maxLength != 0) {
            int srcLength = src.length();
            int objLength = (srcLength - 1) / maxLength + 1;
            String[] objArray = new String[objLength];

            for(int i = 0; i < objLength; ++i) {
                int beginIndex = i * maxLength;
                int endIndex = beginIndex + maxLength;
                if(endIndex >= srcLength) {
                    endIndex = srcLength;
                }

                objArray[i] = src.substring(beginIndex, endIndex);
            }

            return objArray;
        } else {
            return new String[0];
        }
    }

    /**
     * Each key replaces every "$key". HashMap order is undefined, so with keys "a" and "ab", "$ab"
     * may become a's value followed by "b". Values must be non-null.
     */
    public static String replacePlaceholders(String template, Map<String, String> params) {
        String result = template;

        String key;
        for(Iterator keys = params.keySet().iterator(); keys.hasNext(); result = result.replace("$" + key, (CharSequence)params.get(key))) {
            key = (String)keys.next();
        }

        return result;
    }

    /**
     * Arguments alternate name and value, so format("Hi $name", "name", "Bob") gives "Hi Bob". An
     * odd count throws, null becomes "", and a repeated name keeps its last value.
     */
    public static String format(String template, Object... params) {
        if(params.length % 2 != 0) {
            throw new InvalidParameterException("You must include one value for each parameter");
        } else {
            HashMap paramMap = new HashMap(params.length / 2);

            for(int i = 0; i < params.length; i += 2) {
                paramMap.put(toText(params[i]), toText(params[i + 1]));
            }

            return replacePlaceholders(template, paramMap);
        }
    }

    private StringUtils() {
    }
}
