/*
 * Presents the app's help as a full-screen dialog of swipeable pages, one per entry of a fixed
 * static table that pairs a page layout with a title string resource. onCreate resolves every
 * title to text first, then attaches an adapter that inflates each page's layout on demand and
 * serves those texts as page titles to a tab indicator, with a circle indicator bound to the same
 * pager. The table is shared by all dialog instances, so each onCreate overwrites the stored
 * titles with strings from its own context.
 */
package at.sfk.android.pocket.planets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.view.CirclePageIndicator;
import at.sfk.android.pocket.planets.view.TabPageIndicator;
import at.sfk.android.pocket.planets.view.TitleProvider;

/**
 * This dialog displays the help pages of the application
 */
public class HelpDialog extends Dialog {
    /*
     * ==================================================================================================================
     * Fields
     * ==================================================================================================================
     */

    protected static class HelpItem {
        /**
         * titleText starts null and is filled from titleId by initializeHelpTitleTexts; getTitle
         * returns it as is.
         */
        int layoutId;
        int titleId;
        String titleText;

        public HelpItem(int layoutId, int titleId) {
            this.titleId = titleId;
            this.layoutId = layoutId;
        }
    }

    protected static HelpItem[] helpItems = null;

    static {
        // Array order is page order; adding a page means growing the array and assigning its slot,
        // since getCount returns the array length and every slot is read unchecked.
        helpItems = new HelpItem[8];
        helpItems[0] = new HelpItem(R.layout.dlg_help_welcome, R.string.txt_help_intro);
        helpItems[1] = new HelpItem(R.layout.dlg_help_move, R.string.txt_help_move_title);
        helpItems[2] = new HelpItem(R.layout.dlg_help_zoom, R.string.txt_help_zoom);
        helpItems[3] = new HelpItem(R.layout.dlg_help_view, R.string.txt_help_view);
        helpItems[4] = new HelpItem(R.layout.dlg_help_camera, R.string.txt_help_camera);
        helpItems[5] = new HelpItem(R.layout.dlg_help_timeslider, R.string.txt_help_timeslider);
        helpItems[6] = new HelpItem(R.layout.dlg_help_location, R.string.txt_help_location);
        helpItems[7] = new HelpItem(R.layout.dlg_help_encyclopedia, R.string.txt_help_encyclopedia);
    }

    /*
     * ==================================================================================================================
     * Methods
     * ==================================================================================================================
     */
    /**
     * Default constructor to set the dialog style
     * 
     * @param context
     * @param theme
     */
    public HelpDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        this.setContentView(R.layout.dlg_help);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_help);
        this.setTitle(this.getContext().getText(R.string.dlg_help));

        // Runs before the adapter is attached so every title is already text by the time getTitle
        // can be asked for it.
        initializeHelpTitleTexts();

        ViewPager vpMain = (ViewPager) findViewById(R.id.vp_help);
        vpMain.setAdapter(new HelpAdapter());

        CirclePageIndicator vpic = (CirclePageIndicator) findViewById(R.id.vpic_help);
        vpic.setViewPager(vpMain);

        TabPageIndicator vpi = (TabPageIndicator) findViewById(R.id.vpi_help);
        vpi.setViewPager(vpMain);
        // vpic is handed to the tab indicator as its page-change listener, in addition to being
        // bound to vpMain itself.
        vpi.setOnPageChangeListener(vpic);
    }

    private void initializeHelpTitleTexts() {
        for (HelpItem item : helpItems) {
            item.titleText = this.getContext().getString(item.titleId);
        }
    }

    /*
     * ==================================================================================================================
     * Nested Classes
     * ==================================================================================================================
     */
    private class HelpAdapter extends PagerAdapter implements TitleProvider {
        @Override
        public int getCount() {
            return helpItems.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager) container;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Pages are inflated without a parent and then added to the pager; the returned view
            // doubles as the page key checked by isViewFromObject.
            View details = inflater.inflate(helpItems[position].layoutId, null);

            pager.addView(details);
            return details;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public String getTitle(int position) {
            // Text resolved from titleId in onCreate, null if asked before that ran.
            return helpItems[position].titleText;
        }
    }
}
