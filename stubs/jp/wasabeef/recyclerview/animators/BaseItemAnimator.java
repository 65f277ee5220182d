/*
 * Stand-in for wasabeef's recyclerview-animators BaseItemAnimator (not served at the version the
 * code uses): runs the subclass's add and remove animations and reports them finished to the
 * RecyclerView; moves and changes are not animated.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAnimator extends SimpleItemAnimator {
    private final List<RecyclerView.ViewHolder> _pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> _pendingAdditions = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> _running = new ArrayList<>();

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        _pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        preAnimateAddImpl(holder);
        _pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        dispatchMoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (RecyclerView.ViewHolder holder : _pendingRemovals) {
            _running.add(holder);
            animateRemoveImpl(holder);
        }
        _pendingRemovals.clear();
        // Additions start at once, alongside removals, unlike the library, which delays them until
        // the removals, moves and changes have had time to run.
        for (final RecyclerView.ViewHolder holder : _pendingAdditions) {
            _running.add(holder);
            animateAddImpl(holder);
            // An add is reported finished by this timer after the add duration, whether or not its
            // animation has ended; the library instead waits for a listener on the animation's
            // end.
            holder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAdd(holder);
                }
            }, getAddDuration());
        }
        _pendingAdditions.clear();
    }

    private void finishAdd(RecyclerView.ViewHolder holder) {
        if (_running.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
        }
    }

    private void finishRemove(RecyclerView.ViewHolder holder) {
        if (_running.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
            dispatchFinishedWhenDone();
        }
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    private static void reset(View view) {
        ViewCompat.animate(view).setListener(null);
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (_pendingRemovals.remove(holder)) {
            reset(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (_pendingAdditions.remove(holder)) {
            reset(holder.itemView);
            dispatchAddFinished(holder);
        }
        finishAdd(holder);
        finishRemove(holder);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(_pendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(_pendingAdditions)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(_running)) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !_pendingRemovals.isEmpty() || !_pendingAdditions.isEmpty() || !_running.isEmpty();
    }

    protected class DefaultRemoveVpaListener extends ViewPropertyAnimatorListenerAdapter {
        private final RecyclerView.ViewHolder _holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            _holder = holder;
        }

        @Override
        public void onAnimationCancel(View view) {
            reset(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            finishRemove(_holder);
        }
    }
}
