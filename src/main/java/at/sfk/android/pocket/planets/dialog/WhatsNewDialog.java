package at.sfk.android.pocket.planets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import at.sfk.android.pocket.planets.R;

/**
 * This dialog displays the whats new page of the application
 */
public class WhatsNewDialog extends Dialog {

    /**
     * Default constructor to set the dialog style
     * 
     * @param context
     * @param theme
     */
    public WhatsNewDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView: Android refuses a window feature requested once content
        // is added.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.dlg_whats_new);
        // Works only because the left-icon feature was requested above.
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_info_details);
        this.setTitle(this.getContext().getText(R.string.dlg_whats_new));
    }
}
