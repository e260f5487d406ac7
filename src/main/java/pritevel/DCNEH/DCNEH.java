/*
 * Builds and reads device and session credentials by combining AES, SHA1 and CRC16 with fixed text
 * layouts. Device info is packed as id@rev@time and AES-encrypted. Stamps are Base64 SHA1 digests
 * of concatenated fields, with times kept to the minute. Each method makes its own
 * SimpleDateFormat, so no formatter is shared between calls, and several catch every exception and
 * return an empty string or false instead of throwing.
 */
package pritevel.DCNEH;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DCNEH{

    ////////////简单封装
    static public String getAESEncryptStr(String idStr,String AESKeyStr){
        return AES.encrypt(idStr, AESKeyStr);
    }

    static public String getAESDecryptStr(String idStr,String AESKeyStr){
        return AES.decrypt(idStr, AESKeyStr);
    }

    static public String getSHA1Str(String msg){
        SHA1 sha1=new SHA1();
        // getBytes uses the platform default charset, so the digest of non-ASCII text can differ
        // between machines.
        return sha1.getDigestOfString(msg.getBytes());
    }

    static public String getSHA1Base64(String msg){
        SHA1 sha1=new SHA1();
        return sha1.getDigestOfBase64(msg.getBytes());
    }

    static public String encryptDeviceInfo(String id,String rev,Date dt,String AESKeyStr){
        try{
            // The trailing 00 is literal text, so seconds are always written as 00.
            SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmm00",Locale.CHINA);
            String data=id+"@"+rev+"@"+sdf.format(dt);

            return AES.encrypt(data, AESKeyStr);
        }catch(Exception e){
            return "";
        }
    }

    static public boolean decryptDeviceInfo(String data,String AESKeyStr,String [] id,String [] rev,Date [] dt){
        try{
            SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmm00",Locale.CHINA);
            String ss=AES.decrypt(data, AESKeyStr);
            // Fields are taken by position, so id and rev must not contain @; if a field is
            // missing, the exception is handled by the catch.
            String rs[]=ss.split("@");
            id[0]=rs[0]; rev[0]=rs[1];
            dt[0]=sdf.parse(rs[2]);
            return true;
        }catch(Exception e){
            // On failure, the out-parameters still get defined values: empty strings and the
            // current time.
            id[0]=""; rev[0]=""; dt[0]=new Date();
            return false;
        }
    }

    static public String getDeviceStamp(String id,String rev,Date dt){
        try{
            SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmm00",Locale.CHINA);
            SHA1 sha1=new SHA1();
            return sha1.getDigestOfBase64((rev+id+sdf.format(dt)).getBytes());
        }catch(Exception e){
            return "";
        }
    }

    static public String getSessionStamp(String id,String rev,Date dt){
        try{
            SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmm00",Locale.CHINA);
            SHA1 sha1=new SHA1();
            // Same concatenation as getDeviceStamp, so equal arguments give equal device and
            // session stamps.
            return sha1.getDigestOfBase64((rev+id+sdf.format(dt)).getBytes());
        }catch(Exception e){
            return "";
        }
    }

    static public String getSvrStamp(String id,String rev,String handle,Date dt){
        try{
            SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMddHHmm00",Locale.CHINA);
            SHA1 sha1=new SHA1();
            // The field order here is handle, id, time, rev, unlike the rev-first order of the
            // other stamps.
            return sha1.getDigestOfBase64((handle+id+sdf.format(dt)+rev).getBytes());
        }catch(Exception e){
            return "";
        }
    }

    static public String encryptSession(String sessionData,String ses){
        try{
            String ss=AES.encrypt(sessionData,ses);
            return ss;
        }catch (Exception e){
            return "";
        }
    }

    static public String decryptSession(String sessionData,String ses){
        try{
            String ss=AES.decrypt(sessionData,ses);
            return ss;
        }catch (Exception e){
            return "";
        }
    }

    static public String dateTimeEncode(Date date){
        SimpleDateFormat simp=new SimpleDateFormat("yyMMddHHmm",Locale.CHINA);
        return simp.format(date);
    }

    /**
     * Expects the ten-digit yyMMddHHmm text that dateTimeEncode writes; if parsing fails, it
     * prints the stack trace and returns the current time instead of null.
     */
    static public Date dateTimeDecode(String a){
        SimpleDateFormat simp=new SimpleDateFormat("yyMMddHHmm",Locale.CHINA);
        Date date=null;
        try {
            date = simp.parse(a);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
        return date;
    }

    static public int getCRC16(String a){
        // The string is turned into bytes with the default charset before the CRC is taken.
        return CRC16.getCRC16(a.getBytes());
    }
}
