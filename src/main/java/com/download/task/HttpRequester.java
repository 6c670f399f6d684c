/*
 * Sends an HTTP GET built by appending a parameter string to a base URL, optionally encrypted with
 * CryptoUtils and URI-encoded as a single "data=" value, and returns the response text. Both
 * request methods read a cookie string from QSdkManager, send it with an "imei" header taken from
 * SdkCore.rawImei, and after a 200 response fold any Set-Cookie values back into that store
 * through mergeCookies. A 200 response returns the body, a 500 returns the error body, any other
 * status returns null, and exceptions are logged. The two public methods differ only in how the
 * encryption key is chosen.
 */
package com.download.task;

import android.net.Uri;
import android.util.Log;

import com.ads.tracking.CryptoUtils;
import com.valneno.pointwall.QSdkManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpRequester {
    /**
     * A null params throws inside the try and ends in the catch, so the method returns null.
     */
    public static String sendRequest(String apiUrl, String params, boolean encrypt) {
        HttpURLConnection conn = null;
        String result = null;
        try {
            String postParam;
            // Spaces become "%20" before encryption, so the encrypted payload carries "%20" rather
            // than spaces; "a b" becomes "a%20b".
            params = params.replaceAll(" ", "%20");
            if (encrypt) {
                // apiUrl is concatenated with no separator, so it must already end where a query
                // parameter can begin, for example with "?".
                postParam = apiUrl + "data=" + Uri.encode(CryptoUtils.encode(params, "YOUR_ENCRYPTION_KEY"));
            } else {
                postParam = apiUrl + params;
            }
            // This second replacement also covers spaces inside apiUrl itself, which the earlier
            // one never touched.
            URL url = new URL(postParam.replaceAll(" ", "%20"));
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 15 s to connect, 30 s between reads.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // The stored cookie string is sent back verbatim as a single Cookie header.
            String oldcookies = QSdkManager.getcookie("qumicook", "banqumicook");
            if (oldcookies != null) {
                conn.setRequestProperty("Cookie", oldcookies);
            }
            conn.setRequestProperty("imei", SdkCore.rawImei);
            conn.getResponseMessage();
            conn.connect();
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each line is re-terminated with '\n', so a non-empty body always ends with a
                    // newline whatever line endings the server used.
                    sb.append(line + '\n');
                }
                result = sb.toString();
                StringBuilder sb2 = new StringBuilder();
                // Index 0 holds the status line, whose key is null, and the loop stops at the
                // first null key, so starting at 0 would end before reading any header.
                int i = 1;
                while (true) {
                    String headerFieldKey = conn.getHeaderFieldKey(i);
                    if (headerFieldKey != null) {
                        if (headerFieldKey.equalsIgnoreCase("set-cookie")) {
                            String tmp = conn.getHeaderField(i);
                            // Only the name=value part is kept, so "sid=abc; Path=/" becomes
                            // "sid=abc" and attributes are dropped.
                            int end = tmp.indexOf(";");
                            String localCookie = end >= 0 ? tmp.substring(0, end) : tmp;
                            if (localCookie != null) {
                                sb2.append(localCookie);
                                sb2.append(";");
                            }
                        }
                        i++;
                    } else {
                        // The store is rewritten only when at least one Set-Cookie header arrived,
                        // and it is merged with the old cookies rather than replacing them.
                        if (sb2.toString().length() != 0) {
                            QSdkManager.savecookie("qumicook", "banqumicook", mergeCookies(oldcookies, sb2.toString()));
                        }
                        reader.close();
                        conn.disconnect();
                        return result;
                    }
                }
            } else if (conn.getResponseCode() != 500) {
                conn.disconnect();
                return result;
            } else {
                // A 500 returns its error body just as a 200 returns its body, so callers cannot
                // tell the two apart from the return value alone.
                BufferedReader errReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder sb3 = new StringBuilder();
                while (true) {
                    String errLine = errReader.readLine();
                    if (errLine == null) {
                        errReader.close();
                        conn.disconnect();
                        return sb3.toString();
                    }
                    sb3.append(errLine + '\n');
                }
            }
        } catch (Exception e) {
            Log.i("qumi", "bsce1004");
            e.printStackTrace();
        }
        // If the failure came after the body was read, for example while saving cookies, result
        // already holds the body and that is returned.
        return result;
    }

    /**
     * The key is the app key when it is non-empty, otherwise the raw IMEI, and with neither the
     * params are sent unencrypted; a null myappkey throws and the method returns null.
     */
    public static String sendSignedRequest(String apiUrl, String params) {
        HttpURLConnection conn = null;
        String result = null;
        try {
            String postParam;
            params = params.replaceAll(" ", "%20");
            if (QSdkManager.myappkey.length() != 0) {
                postParam = apiUrl + "data=" + Uri.encode(CryptoUtils.encode(params, QSdkManager.myappkey));
            } else if (SdkCore.rawImei == null || SdkCore.rawImei.length() == 0) {
                postParam = apiUrl + params;
            } else {
                postParam = apiUrl + "data=" + Uri.encode(CryptoUtils.encode(params, SdkCore.rawImei));
            }
            URL url = new URL(postParam.replaceAll(" ", "%20"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            String oldcookies = QSdkManager.getcookie("qumicook", "banqumicook");
            if (oldcookies != null) {
                conn.setRequestProperty("Cookie", oldcookies);
            }
            conn.setRequestProperty("imei", SdkCore.rawImei);
            conn.getResponseMessage();
            conn.connect();
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line + '\n');
                }
                result = sb.toString();
                StringBuilder sb2 = new StringBuilder();
                int i = 1;
                while (true) {
                    String headerFieldKey = conn.getHeaderFieldKey(i);
                    if (headerFieldKey != null) {
                        if (headerFieldKey.equalsIgnoreCase("set-cookie")) {
                            String tmp = conn.getHeaderField(i);
                            int end = tmp.indexOf(";");
                            String localCookie = end >= 0 ? tmp.substring(0, end) : tmp;
                            if (localCookie != null) {
                                sb2.append(localCookie);
                                sb2.append(";");
                            }
                        }
                        i++;
                    } else {
                        if (sb2.toString().length() != 0) {
                            QSdkManager.savecookie("qumicook", "banqumicook", mergeCookies(oldcookies, sb2.toString()));
                        }
                        reader.close();
                        conn.disconnect();
                        return result;
                    }
                }
            } else if (conn.getResponseCode() != 500) {
                conn.disconnect();
                return result;
            } else {
                BufferedReader errReader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder sb3 = new StringBuilder();
                while (true) {
                    String errLine = errReader.readLine();
                    if (errLine == null) {
                        errReader.close();
                        conn.disconnect();
                        return sb3.toString();
                    }
                    sb3.append(errLine + '\n');
                }
            }
        } catch (Exception e) {
            // Unlike sendRequest, no stack trace is printed here.
            Log.i("qumi", "bsce1005");
        }
        return result;
    }

    // Keeps stored cookies not overridden by the new ones, then appends new cookies not marked "deleted".
    private static String mergeCookies(String oldcookies, String newcookies) {
        StringBuffer tmpCookies = new StringBuffer();
        // With nothing stored, the new string is returned unchanged, including any cookies whose
        // value is "deleted".
        if (oldcookies == null) {
            return newcookies;
        }
        // split drops trailing empty strings, so "a=1;b=2;" gives ["a=1","b=2"].
        String[] cookies = oldcookies.split(";");
        String[] newcook = newcookies.split(";");
        for (int i = 0; i < cookies.length; i++) {
            // Only names are compared, case-insensitively, so an old "B=2" is replaced by a new
            // "b=3".
            String[] cook = cookies[i].toString().split("=");
            boolean addCook = false;
            int j = 0;
            while (true) {
                if (j < newcook.length) {
                    if (cook[0].equalsIgnoreCase(newcook[j].toString().split("=")[0])) {
                        addCook = true;
                        break;
                    }
                    j++;
                } else {
                    break;
                }
            }
            // Worked example: old "a=1;b=2;" and new "b=3;c=deleted;" keep "a=1;" here, drop b,
            // then append "b=3;" and skip c, giving "a=1;b=3;".
            if (!addCook) {
                tmpCookies.append(cookies[i].toString());
                tmpCookies.append(";");
            }
        }
        int k = 0;
        while (k < newcook.length) {
            // Limit -1 keeps an empty value, so "x=" splits to ["x",""] and its empty value is
            // appended like any other.
            String[] cook = newcook[k].toString().split("=", -1);
            if (cook[1].equalsIgnoreCase("deleted")) {
                k++;
            } else {
                tmpCookies.append(newcook[k].toString());
                tmpCookies.append(";");
                k++;
            }
        }
        return tmpCookies.toString();
    }
}
