package lv.cube.daba.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import lv.cube.daba.R;
import lv.cube.daba.app.App;
import lv.cube.daba.util.TextUtil;

public class DRShareDialog extends Dialog {

    private Context context;
    private App app;

    private DRShareDialog dialog;
    private EditText editShare;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnClose) {
                dialog.dismiss();
            } else if (id == R.id.btnShare) {
                if (TextUtils.isEmpty(editShare.getText().toString().trim()))
                    return;

                String text = "";
                String share = editShare.getText().toString().trim();
                for (int i = 0; i < share.length(); i++) {
                    String code = unicodeEscaped(share.charAt(i));
                    if (code != null && !code.equals("null"))
                        text += code;
                }

                String title = "";
                String appTitle = "Dabas Tūrisms";
                for (int i = 0; i < appTitle.length(); i++) {
                    String code = unicodeEscaped(appTitle.charAt(i));
                    if (code != null && !code.equals("null"))
                        title += code;
                }

                String pattern = "https://api.draugiem.lv/v5/?data={\"auth\":{\"app\":\"%s\",\"apikey\":\"%s\"},\"method\":{\"say_post\":{\"poster_type\":\"0\",\"text\":\"%s\",\"link\":\"%s\",\"title\":\"%s\",\"pic_content\":\"%s\"}}}";
                String url = String.format(pattern, context.getString(R.string.dr_app_id),
                        app.getSettings().getDRAPIKey(), text, "http://www.parks-portal.example",
                        title, "");

                try {
                    url = TextUtil.encodeUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                StringRequest request = new StringRequest(url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.share_failed, Toast.LENGTH_LONG).show();
                    }
                });

                app.getRequestQueue().add(request);
            }
        }
    };

    public DRShareDialog(Context ctx) {
        super(ctx, R.style.ThemeDialogFullscreen);
        setContentView(R.layout.dialog_dr_share);
        dialog = this;

        context = ctx;
        app = (App) ctx.getApplicationContext();

        View btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(clickListener);

        View btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(clickListener);

        editShare = findViewById(R.id.editShare);
    }

    public void update() {
        editShare.setText(R.string.share_text);
    }

    public String unicodeEscaped(char ch) {
        if (ch < 0x10) {
            return "\\u000" + Integer.toHexString(ch);
        } else if (ch < 0x100) {
            return "\\u00" + Integer.toHexString(ch);
        } else if (ch < 0x1000) {
            return "\\u0" + Integer.toHexString(ch);
        }
        return "\\u" + Integer.toHexString(ch);
    }

    /** Helper method for unicodeEscaped(char) */
    public String unicodeEscaped(Character ch) {
        if (ch == null) {
            return null;
        }

        return unicodeEscaped(ch.charValue());
    }
}
