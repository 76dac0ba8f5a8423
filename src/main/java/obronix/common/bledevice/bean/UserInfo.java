/*
 * User profile record with a preset default in every field, converted to and from JSON by Gson
 * using the public field names as keys. birthday defaults to the time the object is created, in
 * epoch milliseconds.
 */
package obronix.common.bledevice.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public long birthday = System.currentTimeMillis();
    public String userId = "";
    public String workUnit = "1-";
    public String country = "中国1";
    public String city = "深圳";
    public String timezone = "东八区1";
    public int sex = 1;
    public int weight = 60;
    public String email = "email@ylesmart";
    public int stepLongth= 70;
    public String signPicture = "ylesmart";
    public String regionCode = "86";
    public String mobileTelephone = "";
    public String name = "smart";
    public String nickname = "YLsmart";
    public int age = 20;
    public String nationCode = "zhongguo-";
    public int height = 170;
    public String picUrl = "empty";
    /**
     * Gson runs the no-argument constructor, so fields missing from the JSON keep the defaults
     * declared above.
     */
    public static UserInfo parserFormJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json,UserInfo.class);
    }

    public String toJson(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
