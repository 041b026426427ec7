/*
 * Shows one notification's image, caption and body in a full-screen dialog and, when the note has
 * a link, opens that link from a tap on the image. The note is handed over through the static
 * field set by prepareNotification(Notification), and prepareNotification() then copies it into
 * the views, so it needs the layout from onCreate and a non-null note. Dismissing recycles the
 * note's bitmap, clears the static field and asks DialogUtility to show the WhatsNew notification.
 */
package at.sfk.android.pocket.planets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import at.sfk.android.pocket.planets.R;
import at.sfk.android.pocket.planets.notification.Notification;

public class NotificationDialog extends Dialog implements DialogInterface.OnDismissListener {
  /**
   * Shared by all instances between the static setter and the dismissal, and null after each
   * dismissal.
   */
  private static Notification notification = null;

  public NotificationDialog(Context context, int theme) {
    super(context, theme);
  }

  public static void prepareNotification(Notification notification) {
    NotificationDialog.notification = notification;
  }

  /**
   * Uses findViewById, so it works only once onCreate has set the layout.
   */
  public void prepareNotification() {
    setImage(notification.image);
    setHeader(notification.caption);
    setBody(notification.body);
    // A reused dialog follows the note it shows now: its image opens a link only when that note
    // has one.
    findViewById(R.id.iv_notification_image).setOnClickListener(null);
    if (notification.showUrl != null) {
      installImageClickListener();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    requestWindowFeature(Window.FEATURE_LEFT_ICON);
    setContentView(R.layout.dlg_notification);
    setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_menu_info_details);
    setTitle(getContext().getText(R.string.dlg_notification));
    // onCreate installs only the link listener; the text and image are filled by
    // prepareNotification().
    if (notification.showUrl != null) {
      installImageClickListener();
    }
    setOnDismissListener(this);
  }

  private void setImage(Bitmap bitmap) {
    ImageView imageView = (ImageView) findViewById(R.id.iv_notification_image);
    imageView.setImageBitmap(bitmap);
  }

  private void setHeader(String caption) {
    TextView textView = (TextView) findViewById(R.id.tv_notification_header);
    textView.setText(caption);
  }

  private void setBody(String body) {
    TextView textView = (TextView) findViewById(R.id.tv_notification_body);
    textView.setText(body);
  }

  private void installImageClickListener() {
    View image = findViewById(R.id.iv_notification_image);
    image.setOnClickListener(getButtonListener(true));
  }

  /**
   * With invoke true a tap opens showUrl through an ACTION_VIEW intent before dismissing; with
   * false it only dismisses.
   */
  private View.OnClickListener getButtonListener(final boolean invoke) {
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (invoke) {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notification.showUrl));
          getContext().startActivity(intent);
        }
        // Dismissing runs onDismiss, which clears notification, so showUrl has to be read before
        // this line.
        dismiss();
      }
    };
    return listener;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // a note whose picture could not be fetched has none to recycle
    if (notification.image != null) {
      notification.image.recycle();
      notification.image = null;
    }
    // Any later display needs a fresh call to the static prepareNotification first.
    notification = null;
    // bring up the WhatsNew notification if required
    DialogUtility.showWhatsNewIfApplicable(getOwnerActivity());
  }
}
