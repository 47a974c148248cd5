/*
 * Checks how FinishOnStopActivity ties a presenter to its screen. @PresenterBinding names the
 * presenter class, and the activity is attached as the view by the end of super.onCreate.
 * Lifecycle calls then reach the presenter in order until the view is dropped and the presenter
 * destroyed. RecordingPresenter logs each callback together with whether the view is attached at
 * that moment, so one string compare checks both order and state. A screen without the annotation
 * must run with a null presenter.
 */
package com.welvelix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.alsato.boost.common.ui.activity.FinishOnStopActivity;
import com.welvelix.common.ui.mvp.annotation.PresenterBinding;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.view.MvpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MvpActivityTest {

    public static class RecordingPresenter extends BasePresenter<MvpView> {
        final List<String> events = new ArrayList<>();

        MvpView view() {
            return attachedView;
        }

        @Override
        protected void onTakeView(MvpView view) {
            // true means attachedView is already the incoming view when onTakeView runs.
            events.add("take:" + (attachedView == view));
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        protected void onDropView() {
            // true means the view is still attached while onDropView runs; destroy:true shows it
            // has been cleared by onDestroy.
            events.add("drop:" + (attachedView != null));
        }

        @Override
        public void onDestroy() {
            events.add("destroy:" + (attachedView == null));
        }
    }

    @PresenterBinding(value = RecordingPresenter.class)
    public static class Screen extends FinishOnStopActivity<RecordingPresenter> {
        MvpView viewSeenInOnCreate;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read right after super.onCreate to show the view is attached by then.
            viewSeenInOnCreate = getPresenter().view();
        }
    }

    @Test
    public void boundPresenterSeesTheScreenFromOnCreateToOnDestroy() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        RecordingPresenter presenter = screen.presenterDelegate.getPresenter();

        assertSame(screen, screen.viewSeenInOnCreate);
        controller.pause().stop().destroy();

        // The whole log after pause, stop and destroy, in call order.
        assertEquals("[take:true, start, stop, drop:true, destroy:true]", presenter.events.toString());
        assertNull(presenter.view());
    }

    public static class Unbound extends FinishOnStopActivity<RecordingPresenter> {
    }

    @Test
    public void screenWithoutBindingHasNoPresenterAndStillRuns() {
        Unbound screen = Robolectric.buildActivity(Unbound.class).setup().get();
        assertNull(screen.getPresenter());
    }
}
