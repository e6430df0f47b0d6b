/*
 * Base activity for the app's screens, holding the request, reply, file, title-bar, image, sharing
 * and payment helpers its subclasses call. A request is built by buildRequest as
 * "command&method&key=value…" and sent either on the shared MinaClient connection (send,
 * optionally with a cache name from cacheName) or on a one-off MinaClientTest. The reply comes
 * back to the caller's Handler as a Message whose "recData" string is turned into row maps by
 * parse or into one value by getSingleValueFromResponse. A reply cached under a request's
 * cacheName is read back by getLocalDataList2 and also kept in dataXml for
 * getMinaDataList(String). Login state lives in static fields shared by every screen and reloaded
 * from the "usercookie" file in each screen's onCreate.
 */
package cn.teltevel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltevel.mina.ClientHandler;
import cn.teltevel.mina.MinaClient;
import cn.teltevel.mina.MinaClientTest;
import cn.teltevel.util.KeyValueBean;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of every screen: requests to the server and reading their replies, the files the app keeps,
 * the shared title bar, dialogs, images, sharing and the payment helpers.
 */
public class CommonActivity extends FragmentActivity {

    /** The logged-in user, restored from the "usercookie" file; "" when nobody is logged in. */
    public static String userId = "";
    /**
     * Like userId, these are static, so every screen sees the values last loaded by any screen's
     * onCreate.
     */
    public static String userEmail = "";
    public static String qqNiceName = "";
    public static String openId = "";

    /**
     * Set by showPD and dismissed by hidePD; each showPD replaces it, so hidePD only reaches the
     * latest dialog.
     */
    protected ProgressDialog progress;
    /** The user's position (LocalUtil's). */
    protected String myLat = cn.teltevel.util.LocalUtil.myLat;
    /**
     * Both are read once when the screen object is built; later changes to LocalUtil's fields
     * don't reach an existing screen.
     */
    protected String myLng = cn.teltevel.util.LocalUtil.myLng;
    /** The last reply stored by ClientHandler. */
    private String dataXml;

    /**
     * Each screen gets its service from the factory under Constants.DESCRIPTOR; showMenu,
     * configPlatforms and setShareContent all act on it.
     */
    public UMSocialService mController = UMServiceFactory.getUMSocialService(Constants.DESCRIPTOR);
    protected SHARE_MEDIA mPlatform = SHARE_MEDIA.WEIXIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readXmlFile adds ".xml". When there is no file, the static fields keep whatever an
        // earlier screen loaded.
        String cookie = readXmlFile("usercookie");
        if (cookie != null) {
            // A missing tag gives null from tagText, stored as "" so that isLoggedin reads it as
            // logged out.
            userId = NulltoEmpty(tagText(cookie, "userid"));
            qqNiceName = NulltoEmpty(tagText(cookie, "usernicename"));
            userEmail = NulltoEmpty(tagText(cookie, "useremail"));
            openId = NulltoEmpty(tagText(cookie, "openid"));
        }
    }

    /**
     * Takes the text between the first opening and the first closing tag, with no unescaping. For
     * "<userid>42</userid>" and tag "userid", s is 0, the text starts at 0+6+2=8, e is 10, so the
     * result is "42". It returns null when either tag is missing or the closing tag comes first.
     */
    private static String tagText(String xml, String tag) {
        int s = xml.indexOf("<" + tag + ">");
        int e = xml.indexOf("</" + tag + ">");
        return s < 0 || e < s ? null : xml.substring(s + tag.length() + 2, e);
    }

    /* ======================== requests ======================== */

    public KeyValueBean getParam(String key, String value) {
        return new KeyValueBean(key, value);
    }

    /**
     * The number is sent as its decimal text, so 3 becomes "3".
     */
    public KeyValueBean getParam(String key, int value) {
        return new KeyValueBean(key, String.valueOf(value));
    }

    private static String buildRequest(String command, String method, List<KeyValueBean> params) {
        // For command "user", method "login" and a parameter name="a b", the result is
        // "user&login&name=a+b". Values are URL-encoded (a space becomes "+"), keys are not, and a
        // null value is sent as empty.
        StringBuilder sb = new StringBuilder(command).append('&').append(method);
        if (params != null) {
            for (KeyValueBean p : params) {
                try {
                    sb.append('&').append(p.getKey()).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                } catch (Exception e) {
                    // If encoding fails, the key is still sent with an empty value, so the request
                    // keeps every parameter name.
                    sb.append('&').append(p.getKey()).append('=');
                }
            }
        }
        return sb.toString();
    }

    /** The cache file name of a request: its command, method and values, with no "/". */
    private static String cacheName(String command, String method, List<KeyValueBean> params) {
        // For "user", "list" and page=1, this builds "user_list_page-1". Values go in unencoded,
        // and a null value appears as "null".
        StringBuilder sb = new StringBuilder(command).append('_').append(method);
        if (params != null) {
            for (KeyValueBean p : params) {
                sb.append('_').append(p.getKey()).append('-').append(p.getValue());
            }
        }
        // Any character that is not a word character, '-', '.' or ',' becomes '_', so a value
        // holding "/" or a space still gives a single flat file name.
        return sb.toString().replaceAll("[^\\w\\-.,]", "_");
    }

    /**
     * Gives the caller a reply of "ERROR" under both "recData" and "tag". parse turns it into an
     * empty list and getSingleValueFromResponse turns it into "", because it does not start with
     * "<". A null handler gets nothing.
     */
    private static void sendError(Handler msgHandle) {
        if (msgHandle == null) return;
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("recData", "ERROR");
        data.putString("tag", "ERROR");
        msg.setData(data);
        msgHandle.sendMessage(msg);
    }

    private void send(String request, Handler msgHandle, String fileName) {
        // The class lock lets only one thread at a time reuse or replace the shared client
        // instance.
        synchronized (MinaClient.class) {
            MinaClient client = MinaClient.getInstance();
            if (client == null || !client.isConnected()) {
                // A fresh client is built with this activity. If it still reports no connection,
                // the caller gets the ERROR message and nothing is sent.
                client = new MinaClient(this);
            }
            if (!client.isConnected()) {
                sendError(msgHandle);
                return;
            }
            // Held across the send so that a quick reply can't be taken off the queue before the
            // check below (which would read as a request that did not go out).
            synchronized (MinaClient.connections) {
                // Success is judged only by MinaClient.connections growing during SendReq: a size
                // of 2 before and still 2 after counts as not sent and yields ERROR.
                int before = MinaClient.connections.size();
                client.SendReq(this, request, msgHandle, fileName);
                if (MinaClient.connections.size() <= before) {
                    // the request did not go out
                    sendError(msgHandle);
                }
            }
        }
    }

    /** Sends on the long-lived connection and stores the reply as this request's cache. */
    public void conMinaServer(String command, String method, List<KeyValueBean> params, Handler msgHandle) {
        // SendReq gets the cacheName as its file name, so a later getLocalDataList2 with the same
        // command, method and parameters in the same order reads this reply back.
        send(buildRequest(command, method, params), msgHandle, cacheName(command, method, params));
    }

    /** Sends on the long-lived connection, no cache. */
    public void conMinaServer2(String command, String method, List<KeyValueBean> params, Handler msgHandle) {
        send(buildRequest(command, method, params), msgHandle, null);
    }

    /** One connection for this request alone; such requests run one at a time. */
    public void conMinaServerAjax(String command, String method, List<KeyValueBean> params, Handler msgHandle) {
        synchronized (MinaClientTest.class) {
            // The request string is built exactly as for the long-lived connection; only the
            // transport differs.
            new MinaClientTest(this, buildRequest(command, method, params), msgHandle, null);
        }
    }

    /** The cached reply of the same request, or null when there is none. */
    public List<Map<String, Object>> getLocalDataList2(String command, String method, List<KeyValueBean> params) {
        String xml = readXmlFile(cacheName(command, method, params));
        // Both a missing file (null) and an empty one mean there is no cache.
        if (xml == null || "".equals(xml)) return null;
        // Kept so that getMinaDataList(tag) can later pick other row types out of the same cached
        // reply.
        dataXml = xml;
        return parse(xml, null);
    }

    /**
     * The setter through which the reply is stored, so getMinaDataList(String) sees the newest
     * one.
     */
    public void setDataXml(String xml) {
        this.dataXml = xml;
    }

    /* ======================== replies ======================== */

    /** The rows of a reply, each a map of field name to text; rowName null means every row. */
    private static List<Map<String, Object>> parse(String xml, String rowName) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Non-XML text such as "ERROR", or null, gives an empty list without parsing; callers
        // never get null here.
        if (xml == null || !xml.trim().startsWith("<")) return list;
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            NodeList rows = root.getChildNodes();
            // Each element child of the root is a row and each element child of a row is a field.
            // "<r><item><id>1</id></item><page>2</page></r>" gives [{id=1},{}] with rowName null:
            // page has only text inside, so its map is empty. With rowName "item" it gives
            // [{id=1}].
            for (int i = 0; i < rows.getLength(); i++) {
                Node row = rows.item(i);
                if (row.getNodeType() != Node.ELEMENT_NODE) continue;
                if (rowName != null && !rowName.equals(row.getNodeName())) continue;
                HashMap<String, Object> map = new HashMap<String, Object>();
                NodeList fields = row.getChildNodes();
                for (int j = 0; j < fields.getLength(); j++) {
                    Node f = fields.item(j);
                    if (f.getNodeType() == Node.ELEMENT_NODE) {
                        // A field name repeated within a row keeps the last value.
                        map.put(f.getNodeName(), f.getTextContent());
                    }
                }
                list.add(map);
            }
        } catch (Exception e) {
            // A malformed reply returns no rows at all, never a partial list.
            list.clear();
        }
        return list;
    }

    private static String recData(Message msg) {
        // A missing message, bundle or key gives null, which parse turns into an empty list.
        return msg == null || msg.getData() == null ? null : msg.getData().getString("recData");
    }

    public List<Map<String, Object>> getMinaDataList(Message msg) {
        return parse(recData(msg), null);
    }

    public List<Map<String, Object>> getMinaDataListMethod(Message msg, String method) {
        // Keeps only the rows whose element name equals method.
        return parse(recData(msg), method);
    }

    /** Rows named tag in the last reply stored on this screen. */
    public List<Map<String, Object>> getMinaDataList(String tag) {
        // dataXml stays null until a cache read or setDataXml, and then this returns an empty
        // list.
        return parse(dataXml, tag);
    }

    /** The text of the first element named field anywhere in the reply, or "". */
    public String getSingleValueFromResponse(Message msg, String field) {
        String xml = recData(msg);
        if (xml == null || !xml.trim().startsWith("<")) return "";
        try {
            // getElementsByTagName searches the whole document in document order, so a field
            // nested inside any row still matches.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName(field);
            // A missing field, non-XML text and a parse failure all give "", the same as an empty
            // element.
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
        } catch (Exception e) {
            return "";
        }
    }

    public String getMinaDataStr(Message msg, String field) {
        return getSingleValueFromResponse(msg, field);
    }

    public List<String> getKeyList(List<Map<String, Object>> list, String key) {
        List<String> res = new ArrayList<String>();
        if (list != null) {
            for (Map<String, Object> map : list) {
                // One entry per row, with "" for a missing key, so positions stay aligned with the
                // list.
                res.add(map.get(key) == null ? "" : map.get(key).toString());
            }
        }
        return res;
    }

    public static boolean isListEmpty(List<Map<String, Object>> list) {
        return list == null || list.isEmpty();
    }

    /* ======================== files ======================== */

    /** The content of a private file, or null when it is missing. */
    public String readUsername(String name) {
        // Reads the whole private file as UTF-8. Any failure, a missing file included, gives null.
        // readXmlFile and writeUserInfo both rely on that null.
        InputStream in = null;
        try {
            in = openFileInput(name);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * MODE_PRIVATE replaces the whole file. A null content writes an empty file, and errors are
     * dropped, so callers can't tell whether the write happened.
     */
    public void writeInfo(String content, String name) {
        OutputStream os = null;
        try {
            os = openFileOutput(name, Context.MODE_PRIVATE);
            os.write((content == null ? "" : content).getBytes("UTF-8"));
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }
    }

    /** Same file as ClientHandler's cache: name + ".xml". */
    public void writeXmlFile(String content, String name) {
        writeInfo(content, name + ".xml");
    }

    public String readXmlFile(String name) {
        return readUsername(name + ".xml");
    }

    /** Adds the user to the comma list of user.txt; the last entry is the current user. */
    public void writeUserInfo(String user) {
        // If the file holds "a,b,c" and the user is "b", the result is "a,c,b": empty entries and
        // earlier copies of the user are dropped so that the user appears once, at the end.
        String users = readUsername("user.txt");
        StringBuilder sb = new StringBuilder();
        if (users != null) {
            for (String u : users.split(",")) {
                if (!"".equals(u) && !u.equals(user)) sb.append(u).append(',');
            }
        }
        writeInfo(sb.append(user).toString(), "user.txt");
    }

    public void writePass(String user, String pass) {
        // The file is the user name plus ".txt", holding the text exactly as given.
        writeInfo(pass, user + ".txt");
    }

    public boolean isLoggedin() {
        // Reads the static userId, so it reflects the last cookie loaded by any screen.
        return userId != null && !"".equals(userId);
    }

    /** The saved city, sent as the city parameter. */
    public KeyValueBean getIdcity() {
        // The key is the idcity string resource; with no "cityid.xml" file the value is "".
        return getParam(getResources().getString(R.string.idcity), NulltoEmpty(readXmlFile("cityid")));
    }

    public String getCityname() {
        String name = readXmlFile("cityname");
        return name == null ? "" : name;
    }

    public KeyValueBean getToplistlimit() {
        // The page size comes from the pagesize string resource, sent under the toplistlimit key.
        return getParam(getResources().getString(R.string.toplistlimit), getResources().getString(R.string.pagesize));
    }

    /* ======================== title bar and dialogs ======================== */

    public void titleButtonManage(Activity activity, boolean showBack, boolean showMy, String title, String myText) {
        TextView t1 = (TextView) activity.findViewById(R.id.t1);
        // A null or empty title leaves the layout's own text. Views the layout lacks are skipped.
        if (t1 != null && title != null && !"".equals(title)) t1.setText(title);
        View back = activity.findViewById(R.id.back_btn);
        if (back != null) {
            back.setVisibility(showBack ? View.VISIBLE : View.GONE);
            // The back button finishes the given activity whether or not it is shown.
            back.setOnClickListener(getBackButtonAction(activity));
        }
        View my = activity.findViewById(R.id.my_btn);
        if (my != null) {
            my.setVisibility(showMy ? View.VISIBLE : View.GONE);
            if (my instanceof TextView && myText != null && !"".equals(myText)) ((TextView) my).setText(myText);
            // The dial listener is attached even when the button is hidden.
            my.setOnClickListener(servicetel(activity));
        }
    }

    /** The title keeps its text; the int is the right button's label. */
    public void titleButtonManage(Activity activity, boolean showBack, boolean showMy, int myText, View.OnClickListener myAction) {
        TextView t1 = (TextView) activity.findViewById(R.id.t1);
        // Passing the current title text back in keeps it unchanged. That call also attaches the
        // dial listener, which the next lines replace with myAction, so the order matters.
        titleButtonManage(activity, showBack, showMy, t1 == null ? "" : t1.getText().toString(), activity.getResources().getString(myText));
        View my = activity.findViewById(R.id.my_btn);
        // A null myAction leaves the right button with no click action.
        if (my != null) my.setOnClickListener(myAction);
    }

    /** Like titleButtonManage, with the right button showing text instead of its icon. */
    public void titleButtonManageText(Activity activity, boolean showBack, boolean showMy, String title, String myText) {
        titleButtonManage(activity, showBack, showMy, title, myText);
        View my = activity.findViewById(R.id.my_btn);
        // Only a Button loses its background; other view types keep theirs.
        if (my instanceof Button) {
            ((Button) my).setBackgroundDrawable(null);
        }
    }

    /**
     * The View parameter lets a layout's onClick attribute name this method.
     */
    public void back(View view) {
        finish();
    }

    /**
     * The context must be an Activity, since it is cast to one when clicked.
     */
    protected View.OnClickListener getBackButtonAction(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        };
    }

    /** The title bar's right button: dials the service number. */
    protected View.OnClickListener servicetel(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + context.getResources().getString(R.string.servicetel)));
                context.startActivity(intent);
            }
        };
    }

    protected void showOkDialog(final String message) {
        // Posting to the UI thread lets Handler callbacks and worker threads call this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(CommonActivity.this)
                        .setTitle(getResources().getString(R.string.prompt))
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.ok), null)
                        .show();
            }
        });
    }

    public void showPD(Activity activity) {
        // No runOnUiThread here, so it must be called on the UI thread. Because it is cancelable,
        // the back key dismisses it.
        progress = new ProgressDialog(activity);
        progress.setMessage(activity.getResources().getString(R.string.loading));
        progress.setCancelable(true);
        progress.show();
    }

    public void hidePD() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was shown or it is already gone.
                if (progress != null && progress.isShowing()) progress.dismiss();
            }
        });
    }

    public boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows the no-network dialog when there is no network; true when it did. */
    public boolean showIsNotNetworkDialog(Activity activity) {
        // Returning true lets the caller skip its request when the dialog went up.
        if (isNetworkAvailable(activity)) return false;
        showOkDialog(activity.getResources().getString(R.string.alertStr));
        return true;
    }

    public void showTelDialog(final String tel, String idobjtype, String idobject) {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.prompt))
                .setMessage(tel)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with servicetel, this opens the dialer rather than calling.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /** The share board. */
    public void showMenu() {
        // The board uses whatever platforms and content configPlatforms and setShareContent set on
        // mController.
        mController.openShare(this, false);
    }

    public void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void exitApp() {
        // Finishes every MainActivity in the shared list, then clears it so that finished
        // activities are not held. Screens outside that list and this one are handled separately;
        // this one finishes last.
        for (MainActivity main : MainActivity.mainActivities) {
            main.finish();
        }
        MainActivity.mainActivities.clear();
        finish();
    }

    public void startActivity(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    /* ======================== images ======================== */

    /** The local file of an image URL, or null when it has not been downloaded. */
    public String filePathName(String url) {
        // The name is the imgPath resource, "_" and the hex of url.hashCode(); a hash of 255 gives
        // "…_ff". This formula must match downLoadImg's, or downloaded images are never found.
        File f = new File(getFilesDir(), getResources().getString(R.string.imgPath) + "_" + Integer.toHexString(url.hashCode()));
        return f.exists() ? f.getPath() : null;
    }

    /** Downloads an image into the app's files; false when it can't be had. */
    public boolean downLoadImg(String url) {
        InputStream in = null;
        OutputStream out = null;
        // It uses the same file name as filePathName. The network access means it must run off the
        // main thread, as showImage does.
        File f = new File(getFilesDir(), getResources().getString(R.string.imgPath) + "_" + Integer.toHexString(url.hashCode()));
        try {
            java.net.URLConnection con = new URL(url).openConnection();
            // Waits at most 3 s to connect and 5 s between reads, failing into the catch.
            con.setConnectTimeout(3000);
            con.setReadTimeout(5000);
            in = con.getInputStream();
            out = new FileOutputStream(f);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            // Deleting a partial file keeps filePathName from reporting a broken download as
            // present.
            f.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
            }
        }
    }

    /** A tapped item of a search list (MySimpleAdapter); the search screens open its teacher. */
    public void onItemClick(Map<String, ?> data) {
    }

    /** Loads the image off the UI thread; the view stays as it is when the image can't be had. */
    public void showImage(final String url, final ImageView view) {
        if (url == null || view == null) return;
        // Bound to the main looper, so setImageDrawable runs on the UI thread.
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // It downloads only when no local file exists; a failed download leaves the view
                // untouched.
                if (filePathName(url) == null && !downLoadImg(url)) return;
                final Drawable d = Drawable.createFromPath(filePathName(url));
                // A file that is not a decodable image gives null, and the view is left as it was.
                if (d == null) return;
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(d);
                    }
                });
            }
        }.start();
    }

    /* ======================== text and sizes ======================== */

    public boolean isEmpty(String s) {
        // Whitespace-only text counts as empty.
        return s == null || "".equals(s.trim());
    }

    public boolean isMobile(String s) {
        // Exactly eleven digits, the first being 1; other lengths, other first digits or spaces
        // fail.
        return s != null && s.matches("1\\d{10}");
    }

    public String NulltoEmpty(String s) {
        return s == null ? "" : s;
    }

    public String filterNull(String s) {
        // The four-letter text "null" is treated like a missing value.
        return s == null || "null".equals(s) ? "" : s;
    }

    /** Drops characters that would break the request or the reply's XML. */
    public String filterString(String s) {
        // Removes < > & ' " and backslash, then trims, so "a<b>&c " becomes "abc".
        return s == null ? "" : s.replaceAll("[<>&'\"\\\\]", "").trim();
    }

    public String getFormatNum(double d, int digits) {
        // digits 2 builds the pattern "0.00", so 3.14159 becomes "3.14". digits 0 or below builds
        // "0". DecimalFormat rounds half-even by default, so 2.5 with 0 digits gives "2".
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        return new DecimalFormat(pattern.toString()).format(d);
    }

    public float getRattingBarVal(String s) {
        try {
            // Null or non-numeric text throws inside and becomes 0.
            return Float.parseFloat(s);
        } catch (Exception e) {
            return 0f;
        }
    }

    public int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel for positive sizes: 3 dp at
        // density 1.5 is 4.5, plus 0.5, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public LinearLayout.LayoutParams getparams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public HashMap<String, Object> getTelWH() {
        // Pixel sizes from the current display metrics, stored as Integer under "width" and
        // "height".
        DisplayMetrics dm = getResources().getDisplayMetrics();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("width", Integer.valueOf(dm.widthPixels));
        map.put("height", Integer.valueOf(dm.heightPixels));
        return map;
    }

    /* ======================== sharing ======================== */

    public void configPlatforms() {
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA);
    }

    public void setShareContent() {
        mController.setShareContent(Constants.SOCIAL_CONTENT);
    }

    public void setShareContent(String teacherid, String teacherimg) {
        // The text, id and image are joined by spaces. A null image adds nothing after the last
        // space, while a null id appears as "null".
        mController.setShareContent(Constants.SOCIAL_CONTENT + " " + teacherid + " " + NulltoEmpty(teacherimg));
    }

    /* ======================== payment ======================== */

    /** Alipay order text; the merchant ids stay placeholders. */
    public String getOrderInfo(String subject, String body, String price) {
        // Values go in as given, inside quotes, and each call draws a new out_trade_no.
        return "partner=\"" + Constants.MCH_ID + "\"&seller_id=\"" + Constants.MCH_ID + "\"&out_trade_no=\"" + genOutTradNo()
                + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
    }

    public String sign(String content) {
        // The API key is appended to the content before hashing; the result is 32 lowercase hex
        // characters.
        return md5(content + Constants.API_KEY);
    }

    public String getSignType() {
        return "sign_type=\"MD5\"";
    }

    public String genNonceStr() {
        // The MD5 of a random number from 0 to 9999, as 32 hex characters.
        return md5(String.valueOf(new Random().nextInt(10000)));
    }

    public String genOutTradNo() {
        // Month to second, then a random 0–999 with no padding, so the length varies from 11 to
        // 13: "0102030405" plus 7 gives "01020304057".
        return new SimpleDateFormat("MMddHHmmss").format(new Date()) + new Random().nextInt(1000);
    }

    /** WeChat's package sign: the MD5 of the sorted parameters and the key, upper case. */
    public String genPackageSign(List<NameValuePair> params) {
        // Parameters are joined in the order given, so the caller must pass them sorted by name.
        // With a=1 and b=2 the hashed text is "a=1&b=2&key=" followed by the key.
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : params) {
            sb.append(p.getName()).append('=').append(p.getValue()).append('&');
        }
        sb.append("key=").append(Constants.API_KEY);
        return md5(sb.toString()).toUpperCase();
    }

    public String toXml(List<NameValuePair> params) {
        // Names and values are inserted as given, with no escaping.
        StringBuilder sb = new StringBuilder("<xml>");
        for (NameValuePair p : params) {
            sb.append('<').append(p.getName()).append('>').append(p.getValue()).append("</").append(p.getName()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /** The prepay request body; screens that pay with WeChat override it. */
    public String genProductArgs() {
        // With null, GetPrepayIdTask's onPostExecute stops at once.
        return null;
    }

    /**
     * WeChat payment: asks for a prepay id with genProductArgs() and hands the pay request to
     * IWXAPI. WeChat's order service can't be reached from here, so no prepay id comes back and
     * the request WeChat is given pays nothing.
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, String> {

        /**
         * Runs genProductArgs on the task's worker thread; onPostExecute then gets its result on
         * the UI thread.
         */
        @Override
        protected String doInBackground(Void... params) {
            // the prepay request body; its answer would carry the prepay id
            return genProductArgs();
        }

        @Override
        protected void onPostExecute(String entity) {
            // A screen that does not override genProductArgs ends here.
            if (entity == null) return;
            PayReq req = new PayReq();
            req.appId = Constants.APP_ID;
            req.partnerId = Constants.MCH_ID;
            req.prepayId = "";
            req.packageValue = "Sign=WXPay";
            req.nonceStr = genNonceStr();
            // WeChat expects the time in seconds, hence the division of milliseconds by 1000.
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            // Added in name order, as genPackageSign needs, and with the same values placed in
            // req.
            List<NameValuePair> signParams = new LinkedList<NameValuePair>();
            signParams.add(new BasicNameValuePair("appid", req.appId));
            signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
            signParams.add(new BasicNameValuePair("package", req.packageValue));
            signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
            signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
            signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
            req.sign = genPackageSign(signParams);
            IWXAPI api = WXAPIFactory.createWXAPI(CommonActivity.this, Constants.APP_ID);
            // The app id is registered before the request is sent.
            api.registerApp(Constants.APP_ID);
            api.sendReq(req);
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // "%02x" treats each byte as unsigned, so -1 becomes "ff" and the digest is always 32
            // characters. A failure gives "", which then stands as the sign or nonce.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
