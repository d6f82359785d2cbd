/*
 * Keeps a per-ggid record of activity items as JSON in a file named ggid plus
 * _activity_had_gift_list.dat under the user folder of DisplayHelper.appDir. loadGiftList reads
 * and parses that file. It returns null, never an empty list, when the file is empty, fails to
 * parse or holds no items. saveGift loads the list, drops entries with the new item's id, appends
 * the new item and rewrites the whole file.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GiftRecordUtil {
    private static String baseDir=DisplayHelper.appDir+"/user/";
    private static String FILE_NAME="_activity_had_gift_list.dat";
    private static Gson gson = new GsonBuilder().create();

    public static List<ActivityItem> loadGiftList(String ggid){
        String giftString= FileUtils.readFileLines(baseDir + ggid + FILE_NAME);
        List<ActivityItem> giftList=null;
        try {
            if(giftString!=null&&!TextUtils.isEmpty(giftString)){
                giftList=(List<ActivityItem>) gson.fromJson(giftString,
                        new TypeToken<List<ActivityItem>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (giftList!=null&&!giftList.isEmpty())?giftList:null;
    }

    public static boolean saveGift(ActivityItem result,String ggid){
        List<ActivityItem> oldList=loadGiftList(ggid);
        if(oldList!=null&&!oldList.isEmpty()){
            for(int i=0;i<oldList.size();i++){
                // Removing by matching id keeps one entry per id; the replacement is appended, so
                // an updated item moves to the end of the list.
                if(oldList.get(i).id.equals(result.id)){
                    oldList.remove(i);
                }
            }
            oldList.add(result);
        }else{
            oldList=new ArrayList<ActivityItem>();
            oldList.add(result);
        }
        try{
            String str=gson.toJson(oldList, new TypeToken<List<ActivityItem>>() {
            }.getType());
            FileUtils.writeFile(baseDir, ggid + FILE_NAME, str, false);
            // Returns false only when serialising or writing throws.
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


}
