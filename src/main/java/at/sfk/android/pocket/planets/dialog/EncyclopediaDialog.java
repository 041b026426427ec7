/*
 * Shows encyclopedia entries in a full-screen dialog with two pagers: an outer one that pages
 * through every item and an inner one that pages through the hints of the item currently shown,
 * each with an "n/max" counter. onCreate wires both pagers but gives the hints pager no adapter;
 * prepareDialog, which must run after onCreate, supplies it and jumps to the item given in the
 * bundle. Each change of item replaces the hints adapter with a fresh one for that item, so hint
 * paging restarts at the first hint. Clicking the details pager closes the dialog.
 */
package at.sfk.android.pocket.planets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.encyclopedia.Encyclopedia;

/**
 * This dialog displays some information about celestial body and spacecraft
 */
public class EncyclopediaDialog extends Dialog implements View.OnClickListener {
    /*
     * ==========================================================================================================
     * Fields
     * ==========================================================================================================
     */

    public static final String PARAM_ITEM_INDEX = "itemIndex";

    /**
     * Assigned in onCreate and read by prepareDialog and the page listeners, which therefore
     * depend on onCreate having run.
     */
    private ViewPager detailsPager = null;
    private ViewPager hintsPager = null;
    private TextView detailsPageNrField = null;
    private TextView hintsPageNrField = null;

    /*
     * ==========================================================================================================
     * Methods
     * ==========================================================================================================
     */
    /**
     * Default constructor to set the dialog style
     * 
     * @param context
     * @param theme
     */
    public EncyclopediaDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView adds content, so the left-icon
        // request precedes the layout and the icon drawable is set only after it.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.dlg_encyclopedia);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_encyclopedia);
        setTitle(getContext().getText(R.string.dlg_encyclopedia));

        this.detailsPageNrField = (TextView) findViewById(R.id.tv_encyclopedia_content_details_page_nr);
        this.hintsPageNrField = (TextView) findViewById(R.id.tv_encyclopedia_content_hints_page_nr);

        this.detailsPager = (ViewPager) findViewById(R.id.vp_encyclopedia_content_pager_details);
        this.detailsPager.setOnPageChangeListener(new DetailsChangeListener());
        this.detailsPager.setAdapter(new DetailsAdapter());
        this.detailsPager.setOnClickListener(this);

        this.hintsPager = (ViewPager) findViewById(R.id.vp_encyclopedia_content_pager_hints);
        // No adapter yet: the hint list depends on which item is shown, which is only known in
        // prepareDialog.
        this.hintsPager.setOnPageChangeListener(new HintsChangeListener());
    }

    public void prepareDialog(Bundle arguments) {
        HintsAdapter hintsAdapter = new HintsAdapter();
        // Bundle.getInt yields 0 when the key is absent, so a missing index opens the first item.
        int itemIndex = arguments.getInt(PARAM_ITEM_INDEX);
        // elementNr must be set before setAdapter, because getCount reads it once the pager starts
        // using the adapter.
        hintsAdapter.elementNr = itemIndex;
        this.hintsPager.setAdapter(hintsAdapter);

        this.detailsPager.setCurrentItem(itemIndex);
        // the page change above is not reported when the entry is already the current page
        setDetailsPageNumber(itemIndex);
        // The fresh hints adapter starts on its first page, hence hint position 0.
        setHintPageNumber(itemIndex, 0);
    }

    private void setDetailsPageNumber(int position) {
        int maxDetails = Encyclopedia.getNrOfItems();
        setPageNr(this.detailsPageNrField, position + 1, maxDetails);
    }

    private void setHintPageNumber(int detailsPosition, int hintPosition) {
        int maxHints = Encyclopedia.getNrOfHints(detailsPosition);
        setPageNr(this.hintsPageNrField, hintPosition + 1, maxHints);
    }

    private void setPageNr(TextView tfField, int current, int max) {
        // Clamps the shown page to max, so an item without hints reads "0/0" rather than "1/0";
        // with three hints at position 0 it reads "1/3".
        int i = current > max ? max : current;

        tfField.setText(new StringBuilder(String.valueOf(i)).append("/").append(max).toString());
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    /*
     * ==========================================================================================================
     * Nested Classes
     * ==========================================================================================================
     */
    private class DetailsAdapter extends PagerAdapter {
        /**
         * Pages are built on demand from Encyclopedia by position; the view itself is returned as
         * the page key, which is why isViewFromObject compares identity and destroyItem casts it
         * back to remove it.
         */
        @Override
        public int getCount() {
            return Encyclopedia.getNrOfItems();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager) container;
            View details = Encyclopedia.getDetailsView(getContext(), position);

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
    }

    private class HintsAdapter extends PagerAdapter {
        /**
         * Index of the item whose hints this adapter shows; each adapter is bound to one item and
         * replaced, not updated, when the item changes.
         */
        public int elementNr = 0;

        @Override
        public int getCount() {
            return Encyclopedia.getNrOfHints(this.elementNr);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pager = (ViewPager) container;
            View body = Encyclopedia.getHintView(getContext(), this.elementNr, position);

            pager.addView(body);
            return body;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }

    private class DetailsChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A new adapter rather than changing elementNr on the old one, so the hints pager
            // rebuilds its pages and starts again at hint 0, matching the counter reset just
            // below.
            HintsAdapter hintsAdapter = new HintsAdapter();

            setDetailsPageNumber(position);
            setHintPageNumber(position, 0);
            hintsAdapter.elementNr = position;
            hintsPager.clearAnimation();
            hintsPager.setAdapter(hintsAdapter);
        }
    }

    private class HintsChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The hint count depends on the item, so the current details page supplies the max for
            // the counter.
            int detailsPosition = detailsPager.getCurrentItem();

            setHintPageNumber(detailsPosition, position);
        }
    }
}
