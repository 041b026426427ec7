/*
 * Shows the tutorials layout full screen with an icon beside its title, then walks the whole view
 * tree and makes each view whose tag is text open that text as a URI in a view intent. The walk
 * runs after setContentView, so the layout's views exist when it looks for tags.
 */
package at.sfk.android.pocket.planets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import at.sfk.android.pocket.planets.R;

/**
 * This dialog lists the video tutorials. Each entry of the layout carries its link as tag; a tap
 * on it opens the link.
 */
public class TutorialsDialog extends Dialog {

    /**
     * Default constructor to set the dialog style
     * 
     * @param context
     * @param theme
     */
    public TutorialsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The left-icon feature has to be requested before setContentView, because Android accepts
        // window features only before content is installed.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.dlg_tutorials);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_info_details);
        this.setTitle(this.getContext().getText(R.string.dlg_tutorials));

        installLinkListeners(this.getWindow().getDecorView());
    }

    private void installLinkListeners(View view) {
        // Only CharSequence tags count, so views with no tag or another kind of tag keep their
        // behaviour. The URI is parsed once here, not on each tap.
        if (view.getTag() instanceof CharSequence) {
            final Uri link = Uri.parse(view.getTag().toString());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, link));
                }
            });
        }
        // Recursion reaches entries at any depth, and a tagged group still has its children
        // walked.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                installLinkListeners(group.getChildAt(i));
            }
        }
    }
}
