/*
 * Shows the screen that follows a finished task: a title bar, a message, and a list of suggestion
 * cards built by TaskResultView, introduced by an icon that flies from the caller's icon position
 * to its place in the layout. newInstance packs the source code, texts, header text and the source
 * icon's screen Y into arguments. onCreate unpacks them, onActivityCreated binds the views, places
 * the moving icon and schedules ShowRateRunnable, and the first onStart runs the fly-in animation.
 * The package-visible fields are shared with BackClickListener, ResultAnimatorListener and
 * ShowRateRunnable.
 */
package com.alsato.boost.common.taskresult;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alsato.boost.R;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.taskresult.model.ResultCardInfo;
import com.alsato.boost.common.taskresult.model.TaskResultInfo;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.welvelix.common.Logger2;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.NetworkUtils;

public class TaskResultFragment extends Fragment {

    static final Logger2 log = Logger2.createLogger(TaskResultFragment.class);
    /**
     * Set and cleared only by ResultAnimatorListener, so it is true exactly while the fly-in
     * animation runs.
     */
    public boolean animating = false;
    /**
     * Code of the task behind this result, 2 when the arguments lack it; ShowRateRunnable and
     * TaskResultView branch on it.
     */
    int source;
    ImageView iconView;
    View contentView;
    ImageView movingIcon;
    private String title;
    private String message;
    private String headerText;
    /**
     * The caller icon's Y on screen in pixels, measured in newInstance; 0 when absent.
     */
    private int resultViewY;
    private TaskResultView resultView;
    private Handler handler;
    private boolean needsEnterAnimation = true;

    public static TaskResultFragment newInstance(int source, TaskResultInfo resultInfo,
                                                 ResultCardInfo cardInfo, ImageView srcIconView) {
        TaskResultFragment fragment = new TaskResultFragment();
        Bundle args = new Bundle();
        args.putInt("source", source);
        args.putString("title", resultInfo.title);
        args.putString("message", resultInfo.message);

        args.putString("ad_presenter_str_native_top_card", cardInfo.adPresenterStr);

        int[] location = new int[2];
        // getLocationOnScreen fills [x, y]; only y is stored, because the moving icon's X is taken
        // from its laid-out position when the animation starts.
        srcIconView.getLocationOnScreen(location);
        args.putInt("result_view_y", location[1]);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        Bundle args = getArguments();
        if (args != null) {
            source = args.getInt("source", 2);
            title = args.getString("title");
            message = args.getString("message");
            headerText = args.getString("ad_presenter_str_native_top_card");
            resultViewY = args.getInt("result_view_y", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ed, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        assert view != null;

        TitleBar titleBar = view.findViewById(R.id.sa);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, title)
                .setBackButtonClickListener(new BackClickListener(this))
                .apply();

        final View rootView = getView();
        assert rootView != null;
        final Context context = getContext();
        assert context != null;

        iconView = rootView.findViewById(R.id.iy);
        iconView.setImageResource(R.drawable.gb);

        TextView messageTextView = rootView.findViewById(R.id.ww);
        messageTextView.setText(message);

        LinearLayout contentContainer = rootView.findViewById(R.id.ki);
        resultView = new TaskResultView(context);
        contentContainer.addView(resultView);
        resultView.bindResult(source, headerText);

        contentView = rootView.findViewById(R.id.a09);

        movingIcon = rootView.findViewById(R.id.jj);
        // Only the moving copy is visible during the fly-in; ResultAnimatorListener reveals this
        // icon when the animation ends.
        iconView.setVisibility(View.INVISIBLE);
        // The screen Y includes the status bar, so its height is subtracted; e.g. a caller icon at
        // screen y 300 with a 60 px status bar starts at Y 240.
        movingIcon.setY(resultViewY - NetworkUtils.getStatusBarHeight(context));

        // Incremented each time a result is shown; ShowRateRunnable reads it 1500 ms later and
        // stores it with the rate or share page.
        int showTimes = AppPrefs.getTaskResultShowTimes(getContext());
        AppPrefs.setTaskResultShowTimes(getContext(), showTimes + 1);

        handler.postDelayed(new ShowRateRunnable(this), 1500);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsEnterAnimation) {
            needsEnterAnimation = false;
            // Posted so it runs in a later message on the handler's thread, not inside onStart;
            // the fragment may be detached by then, which the null context check stops.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    final Context context = getContext();
                    if (context == null) {
                        return;
                    }

                    int[] location = new int[2];
                    // The target is the fixed icon's window position, with the status bar height
                    // removed from y as for the start position, so both ends share one coordinate
                    // base.
                    iconView.getLocationInWindow(location);

                    ObjectAnimator translateXAnimator =
                            ObjectAnimator.ofFloat(movingIcon,
                                    View.X, movingIcon.getX(), location[0]);
                    ObjectAnimator translateYAnimator =
                            ObjectAnimator.ofFloat(movingIcon,
                                    View.Y, movingIcon.getY(), location[1] - NetworkUtils.getStatusBarHeight(context));
                    // Shrinks or grows the moving icon to the fixed icon's width, e.g. 48 / 96
                    // gives 0.5; two zero widths give NaN, which falls back to 1.
                    float scale = (float) iconView.getWidth() / movingIcon.getWidth();
                    if (Float.isNaN(scale)) {
                        scale = 1f;
                    }
                    ObjectAnimator scaleXAnimator =
                            ObjectAnimator.ofFloat(movingIcon, View.SCALE_X, scale);
                    ObjectAnimator scaleYAnimator =
                            ObjectAnimator.ofFloat(movingIcon, View.SCALE_Y, scale);
                    // A top-left pivot keeps the scaled icon's corner on the animated X/Y path.
                    movingIcon.setPivotX(0);
                    movingIcon.setPivotY(0);
                    // The content fades from opaque to transparent over the same 500 ms; the end
                    // listener then sets it GONE.
                    ObjectAnimator contentViewAnimator = ObjectAnimator.ofFloat(contentView, View.ALPHA, 1, 0);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(translateXAnimator, translateYAnimator,
                            scaleXAnimator, scaleYAnimator, contentViewAnimator);
                    animatorSet.setDuration(500);
                    animatorSet.addListener(new ResultAnimatorListener(TaskResultFragment.this));
                    animatorSet.start();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // resultView is null if onActivityCreated never ran; otherwise its item views are unbound
        // before the view goes away.
        if (resultView != null) {
            resultView.unbindAll();
        }
        super.onDestroyView();
    }

    /**
     * Implemented by the hosting activity to learn when the user leaves through the title bar's
     * back button; other activities get no callback.
     */
    public interface ResultActionListener {
        void onResultClosed();
    }
}
