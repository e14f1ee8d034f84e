/*
 * Returns the given URL string unchanged, with no processing.
 */
package cn.obvatra.shca.util;

public class CForCall {

    public String GetJavaString(String urlString){
        return urlString;
    }
}
