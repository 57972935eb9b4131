/*
 * Binds ServiceAdditionActivity's three view fields and its OK button click handler. Views are
 * looked up from a root view, and missing ids fail immediately with an exception. unbind() must be
 * called exactly once: it nulls the fields, removes the OK button's listener, and throws on a
 * second call.
 */
package org.garrivel.android.tvlab.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.view.ProgressModalView;

public class ServiceAdditionActivity_ViewBinding implements Unbinder {
  private ServiceAdditionActivity target;

  private View okButton;

  public ServiceAdditionActivity_ViewBinding(ServiceAdditionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and findRequiredViewAsType throw IllegalStateException when an id is missing,
   * so the layout must define all four ids.
   */
  public ServiceAdditionActivity_ViewBinding(final ServiceAdditionActivity target, View source) {
    this.target = target;

    View view;
    target.messageView = Utils.findRequiredViewAsType(source, R.id.service_addition_message, "field 'messageView'", TextView.class);
    target.stepCounterView = Utils.findRequiredViewAsType(source, R.id.service_addition_step_counter, "field 'stepCounterView'", TextView.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.service_addition_progress, "field 'progressView'", ProgressModalView.class);
    view = Utils.findRequiredView(source, R.id.service_addition_button_ok, "method 'onButtonClick'");
    okButton = view;
    // The debounced listener keeps rapid repeated taps from calling onButtonClick() more than
    // once, which would otherwise start overlapping downloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ServiceAdditionActivity target = this.target;
    // Nulling target first makes a repeated unbind() throw rather than touching already-cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageView = null;
    target.stepCounterView = null;
    target.progressView = null;

    okButton.setOnClickListener(null);
    okButton = null;
  }
}
