package unnamed;

/**
 * Holds two public mutable strings, first and second, with no behaviour of its own.
 */
public class StringPair {
	public String first;
	public String second;
}
