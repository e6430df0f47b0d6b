/*
 * Builds a fixed-size popup that offers to view a user's profile or to send that user a message.
 * Either choice is handed to MainActivity as an intent, with the "obj" extra naming the target
 * screen. The constructor does all the wiring, so a caller only constructs the dialog and calls
 * show. Every button dismisses the dialog first, and both navigation paths finish the activity the
 * dialog was shown over.
 */
package cn.teltevel.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.teltevel.activity.CommonActivity;
import cn.teltevel.activity.MainActivity;
import cn.teltevel.activity.R;
import cn.teltevel.util.ResUtil;

import java.util.Map;

public class SpecialUserInfoDialog {
    private CommonActivity context;

    private Map<String, Object> data;
    private Dialog dialog = null;
    private CommonActivity showcontext;
    private View contentView;
    /**
     * Static, and set by every constructor call to the first constructor argument, so it always
     * refers to the context of the most recently built dialog.
     */
    public static CommonActivity currentObj;

    public SpecialUserInfoDialog(CommonActivity c, final CommonActivity sc, Map<String, Object> datas) {
        context = c;
        currentObj = context;
        showcontext = sc;
        data = datas;

        // Density turns the dp sizes below into pixels; at density 2.0, for example, the content
        // becomes 600 by 440 px.
        final float scale = c.getResources().getDisplayMetrics().density;
        dialog = new Dialog(sc, R.style.dialog);
        contentView = ResUtil.getView(sc, R.layout.dialog_personal_info);
        dialog.setContentView(contentView);
        // These sizes are applied to the content view's layout params after setContentView has
        // placed it in the dialog.
        contentView.getLayoutParams().width = (int) (300 * scale);
        contentView.getLayoutParams().height = (int) (220 * scale);

        Button infoButton = (Button) contentView.findViewById(R.id.dialog_user_info);
        Button messageButton = (Button) contentView.findViewById(R.id.dialog_user_message);

        // The id is looked up under userid, then postuserid, then iduser, and each later key is
        // tried only when the earlier value is null or blank. The values must be Strings or the
        // cast throws, and if every key is absent, targetid stays null.
        String userid = (String)data.get("userid");
        if(userid == null || "".equals(userid.trim())) userid = (String)data.get("postuserid");

        if(userid == null || "".equals(userid.trim())) userid = (String)data.get("iduser");
        final String targetid = userid;
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The profile request carries the tab MainActivity currently shows, so the user id
                // travels together with that tab index.
                bundle.putInt("fIndx", MainActivity.currentTab);
                bundle.putString("attuserid", targetid);
                bundle.putString("obj", "UserInforActivity");
                bundle.putInt("tagIndx", 4);
                intent.putExtras(bundle);
                intent.setClass(context, MainActivity.class);
                context.startActivity(intent);
                showcontext.finish();
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sending is refused only when targetid equals the logged-in
                // CommonActivity.userId; a null targetid still opens the message editor.
                if(targetid == null || !targetid.equals(CommonActivity.userId)) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("method", context.getResources().getString(R.string.titleSendMessage));
                    bundle.putString("obj", "MessageEditActivity");
                    bundle.putInt("tagIndx", 4);
                    bundle.putString("senduserid", targetid);
                    intent.putExtras(bundle);
                    intent.setClass(context, MainActivity.class);
                    context.startActivity(intent);
                    showcontext.finish();
                }
                else {
                    Toast.makeText(context, R.string.toastCannotReplySelf, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Found through the dialog rather than contentView; after setContentView both search the
        // same view tree.
        final Button mcancel = (Button) dialog.findViewById(R.id.mcancel);
        mcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only dismisses the dialog, and it takes a View argument in the shape of a click callback.
     */
    public void viewPersonalInfo(View v) {
        dialog.dismiss();

    }

    public void mViewCollectStore(View v) {
        dialog.dismiss();
    }

    /**
     * The dialog is already fully wired by the constructor, so this can be called right after
     * construction.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
