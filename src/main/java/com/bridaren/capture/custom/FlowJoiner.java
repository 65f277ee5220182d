package com.bridaren.capture.custom;

import android.support.annotation.NonNull;

/**
 * This class is here to handle multiple instance flow task.
 * You want to wait that some tasks are done and then execute an action
 *
 */
public class FlowJoiner {

    private final int _n;
    private int _completedN;

    private OnFlowJoinedListener _listener;

    public FlowJoiner(int n, @NonNull OnFlowJoinedListener listener){
        // With n of 0 or less the listener never fires, because the first complete() already makes
        // the count 1.
        this._n = n;
        this._completedN = 0;
        this._listener = listener;
    }

    /**
     * Synchronized so that completions from different threads are all counted. The listener fires
     * once, on the n-th call; later calls do not fire it again. Example: with n = 3, the third
     * call fires it.
     */
    public synchronized void complete(){
        _completedN++;
        if(_completedN == _n){
            _listener.flowJoined();
        }
    }

    @Override
    public String toString(){
        return "Joiner: " + _completedN + "/" + _n;
    }

    /**
     * reset the flow joiner
     */
    public void reset(){
        // Lets the same joiner, with the same n and listener, count a new round.
        this._completedN = 0;
    }

    /**
     * Listener when the flow joiner is reached
     *
     */
    public interface OnFlowJoinedListener{
        void flowJoined();
    }
}
