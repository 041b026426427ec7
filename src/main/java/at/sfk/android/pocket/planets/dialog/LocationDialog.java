/*
 * Shows a full-screen dialog listing the solar-system bodies as a two-level expandable list, and
 * swings the camera to whichever entry is tapped. The star and its direct children are groups, and
 * each of those children lists its own bodies as child rows. onCreate creates
 * PlanetsExpandableListAdapter, whose constructor turns the ordered SolarSystem.bodies array into
 * the groups tree held by the outer dialog; the adapter's getters then read only that tree. Group
 * and child clicks both dismiss the dialog and pass the row id, which is the body's id, to
 * focusOnBody. When SolarSystem.bodies is null no content is set up and the dialog closes itself
 * once shown.
 */
package at.sfk.android.pocket.planets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.SolarSystem;
import at.sfk.android.pocket.planets.objects.CelestialBody;
import at.sfk.android.pocket.planets.opengl.camera.Camera;

public class LocationDialog extends Dialog {
  /**
   * Tree built by createObjectTree: groups[0] is the star with an empty children array, followed
   * by the star's direct children in array order, each holding its own bodies as children.
   */
  private ListData[] groups;

  public LocationDialog(Context context, int theme) {
    super(context, theme);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without bodies there is nothing to list, and the adapter's constructor would fail on the
    // null array.
    if (SolarSystem.bodies != null) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // The left-icon feature must be requested before setContentView, and its drawable can only
      // be set after it.
      requestWindowFeature(Window.FEATURE_LEFT_ICON);
      setContentView(R.layout.dlg_location);
      setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_mylocation);
      setTitle(getContext().getText(R.string.dlg_location));
      ExpandableListAdapter adapter = new PlanetsExpandableListAdapter();
      ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.lv_location_items);
      expandableListView.setAdapter(adapter);
      // The built-in arrow is hidden because each group row draws its own indicator, switched in
      // setGroupIndicatorState.
      expandableListView.setGroupIndicator(null);
      expandableListView.setOnGroupClickListener(getGroupElementClickListener(this));
      expandableListView.setOnChildClickListener(getChildElementClickListener(this));
    } else {  // dismiss silently, once shown: a dismiss before the dialog shows does nothing
      setOnShowListener(new OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          dismiss();
        }
      });
    }
  }

  /**
   * Returning true consumes the click, so tapping a group row selects its body instead of
   * expanding it; expansion happens only through the indicator image's own listener.
   */
  private ExpandableListView.OnGroupClickListener getGroupElementClickListener(final Dialog dialog) {
    ExpandableListView.OnGroupClickListener listener = new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        dialog.dismiss();
        // The id here comes from getGroupId, which is the body's id.
        focusOnBody(id);
        return true;
      }
    };
    return listener;
  }

  private ExpandableListView.OnChildClickListener getChildElementClickListener(final Dialog dialog) {
    ExpandableListView.OnChildClickListener listener = new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The id here comes from getChildId, which is the child body's id.
        dialog.dismiss();
        focusOnBody(id);
        return true;
      }
    };
    return listener;
  }

  /**
   * Linear search over SolarSystem.bodies; the first body with a matching id wins, and an id with
   * no match leaves the camera where it is.
   */
  private void focusOnBody(long id) {
    for (CelestialBody body : SolarSystem.bodies) {
      if (body.id == id) {
        Camera.swingTo(body);
        break;
      }
    }
  }

  /**
   * One node of the list tree: the body, its displayed name, and the node's own child rows.
   */
  protected class ListData {
    public CelestialBody element;
    public String name;
    public ListData[] children;
  }

  protected class PlanetsExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The tree is built up front, so the counts and getters below work from the first time the
     * list asks.
     */
    public PlanetsExpandableListAdapter() {
      createObjectTree();
    }

    @Override
    public Object getGroup(int groupPosition) {
      return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {
      return groups.length;
    }

    /**
     * Row ids are body ids, which is what hasStableIds promises and what focusOnBody looks up.
     */
    @Override
    public long getGroupId(int groupPosition) {
      return groups[groupPosition].element.id;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return groups[groupPosition].children[childPosition];
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      return groups[groupPosition].children.length;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return groups[groupPosition].children[childPosition].element.id;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      ListData group = groups[groupPosition];
      // Each call inflates a new row; convertView is not reused.
      View view = getGroupView(parent);
      defineGroupIndicator(parent, view, group, groupPosition, isExpanded);
      defineGroupImage(view, group);
      defineGroupText(view, group);
      setGroupIndicatorState(view, group, isExpanded);
      return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      ListData child = groups[groupPosition].children[childPosition];
      View view = getChildView(parent);
      // Numbering is 1-based: childPosition 0 shows "1".
      defineChildIndex(view, childPosition);
      defineChildImage(view, child);
      defineChildText(view, child);
      return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    @Override
    public boolean hasStableIds() {
      return true;
    }

    private View getGroupView(ViewGroup parent) {
      return View.inflate(getContext(), R.layout.dlg_location_group_item, null);
    }

    private void defineGroupIndicator(ViewGroup parent, View view, ListData group, int groupPosition, boolean isExpanded) {
      ImageView indicatorView = (ImageView) view.findViewById(R.id.iv_location_group_item_indicator);
      indicatorView.setOnClickListener(getGroupIndicatorClickListener(groupPosition, parent));
    }

    /**
     * A group with no children, such as the star, always shows the empty image; otherwise expanded
     * groups show the maximized image and collapsed ones the minimized image.
     */
    private void setGroupIndicatorState(View view, ListData group, boolean isExpanded) {
      ImageView indicatorView = (ImageView) view.findViewById(R.id.iv_location_group_item_indicator);
      if (isExpanded) {
        if (group.children.length > 0) {
          indicatorView.setImageResource(R.drawable.expander_ic_maximized);
        } else {
          indicatorView.setImageResource(R.drawable.expander_ic_empty);
        }
      } else {
        if (group.children.length > 0) {
          indicatorView.setImageResource(R.drawable.expander_ic_minimized);
        } else {
          indicatorView.setImageResource(R.drawable.expander_ic_empty);
        }
      }
    }

    private void defineGroupImage(View view, ListData group) {
      // With no menu image, the image view keeps whatever the layout gives it.
      if (group.element.menuImage != null) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_location_group_item_image);
        imageView.setImageBitmap(group.element.menuImage);
      }
    }

    private void defineGroupText(View view, ListData group) {
      TextView txtView = (TextView) view.findViewById(R.id.tv_location_group_item_text);
      txtView.setText(group.name);
    }

    /**
     * Toggles the group that was tapped, keyed by its position at the time the row was built.
     */
    private View.OnClickListener getGroupIndicatorClickListener(final int groupPosition, final ViewGroup parent) {
      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // parent is the ExpandableListView that handed this row to getGroupView.
          ExpandableListView expandableListView = (ExpandableListView) parent;
          if (expandableListView.isGroupExpanded(groupPosition)) {
            expandableListView.collapseGroup(groupPosition);
          } else {
            expandableListView.expandGroup(groupPosition);
          }
        }
      };
      return clickListener;
    }

    private View getChildView(ViewGroup parent) {
      return View.inflate(getContext(), R.layout.dlg_location_child_item, null);
    }

    private void defineChildIndex(View view, int position) {
      TextView txtView = (TextView) view.findViewById(R.id.tv_location_child_item_index);
      txtView.setText(Integer.toString(position + 1));
    }

    private void defineChildImage(View view, ListData child) {
      if (child.element.menuImage != null) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_location_child_item_image);
        imageView.setImageBitmap(child.element.menuImage);
      }
    }

    private void defineChildText(View view, ListData child) {
      TextView txtView = (TextView) view.findViewById(R.id.tv_location_child_item_text);
      txtView.setText(child.name);
    }

    private void createObjectTree() {
      int groupIndex = 0;
      // Relies on the order of SolarSystem.bodies: the star comes first, then each planet directly
      // followed by its own moons. Example: [Sun, Mercury, Venus, Earth, Moon] gives groups Sun,
      // Mercury, Venus and Earth, with Moon as Earth's only child. If the first body is not a
      // star, groups is still null and the children line below throws.
      for (int index = 0; index < SolarSystem.bodies.length; index++) {
        CelestialBody current = SolarSystem.bodies[index];
        // For the star the count covers every later body whose parent is the star; for any other
        // body it stops at the first body that is not its child, so it counts only the run
        // directly after it. In the example Sun counts Mercury, Venus and Earth (3), Mercury
        // counts 0 because Venus belongs to Sun, and Earth counts 1.
        int numChildren = getChildrenCount(current, index + 1, !current.isStar());
        if (current.isStar()) {
          // One extra slot because the star itself takes groups[0].
          groups = new ListData[numChildren + 1];
          groups[0] = createListData(current);
          groups[0].children = new ListData[0];
          // Fills groups from slot 1 with the star's children, scanning to the end of the array.
          createListData(current, 1, SolarSystem.bodies.length, groups, 1);
        } else {
          // groupIndex matches this body's group only while the bodies after the star appear in
          // the same order as their groups and each body's children follow it directly.
          groups[groupIndex].children = new ListData[numChildren];
          if (numChildren > 0) {
            createListData(current, index + 1, index + numChildren + 1, groups[groupIndex].children, 0);
            // Skips the children just added so they are never visited as groups of their own,
            // keeping groupIndex aligned.
            index += numChildren;
          }
        }
        groupIndex++;
      }
    }

    /**
     * Appends each body in the half-open range [startIndex, stopIndex) whose parent equals parent,
     * writing from childrenIndex onward; the caller sizes the array from getChildrenCount over the
     * same range.
     */
    private void createListData(CelestialBody parent, int startIndex, int stopIndex, ListData[] children, int childrenIndex) {
      int j = childrenIndex;
      for (int i = startIndex; i < stopIndex; i++) {
        if (parent.equals(SolarSystem.bodies[i].parent)) {
          children[j++] = createListData(SolarSystem.bodies[i]);
        }
      }
    }

    private ListData createListData(CelestialBody body) {
      ListData result = new ListData();
      result.element = body;
      result.name = body.name;
      return result;
    }

    /**
     * Counts bodies from startIndex whose parent equals parent; when breakOnFirstMismatch is true
     * it stops at the first body that does not match.
     */
    private int getChildrenCount(CelestialBody parent, int startIndex, boolean breakOnFirstMismatch) {
      int result = 0;
      for (int i = startIndex; i < SolarSystem.bodies.length; i++) {
        if (parent.equals(SolarSystem.bodies[i].parent)) {
          result++;
        } else if (breakOnFirstMismatch) {
          break;
        }
      }
      return result;
    }
  }
}
