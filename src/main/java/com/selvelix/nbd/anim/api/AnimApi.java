/*
 * Runs a linear ValueAnimator that moves a y value from a start position by a fixed distance over
 * a set duration. It reports start, each frame and end to a CallBack. setParam changes the values
 * used by the next startAnim. Each startAnim builds a new animator and attaches listeners before
 * starting it, and cancelAnim stops the current one.
 */
package com.selvelix.nbd.anim.api;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

public class AnimApi {
    private float m_fAnimViewY;
    private int m_nDefDuration;
    private int m_nMoveDistance;
    private ValueAnimator m_valueAnimator;
    private CallBack m_callBack;

    /**
     * Defaults are start y 0, 600 ms duration and 80 distance.
     */
    public AnimApi() {
        m_fAnimViewY = 0;
        m_nDefDuration = 600;
        m_nMoveDistance = 80;
    }

    public void setParam(float fAnimViewY, int nDefDuration, int nMoveDistance) {
        m_fAnimViewY = fAnimViewY;
        m_nDefDuration = nDefDuration;
        m_nMoveDistance = nMoveDistance;
    }

    public void startAnim(CallBack callBack) {
        m_valueAnimator = new ValueAnimator();
        m_valueAnimator.setDuration(m_nDefDuration);
        m_callBack = callBack;

        // Only one object value is given, and the evaluator ignores its start and end points,
        // working y out from the fraction alone.
        m_valueAnimator.setObjectValues(new PointF(0, m_fAnimViewY));
        m_valueAnimator.setInterpolator(new LinearInterpolator());
        m_valueAnimator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                PointF point = new PointF();
                // With start y 100 and distance 80, fraction 0.5 gives y 140. x stays 0.
                point.y = m_fAnimViewY + m_nMoveDistance * fraction;
                return point;
            }
        });
        // Listeners are attached before start(), which reports the start and the first frame
        // synchronously.
        setListener(m_fAnimViewY, m_callBack);
        m_valueAnimator.start();
    }

    /**
     * The listeners call the m_callBack set in startAnim rather than the callBack argument.
     */
    public void setListener(final float animViewY, final CallBack callBack) {
        m_valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                m_callBack.onUpdateUI(point.x, point.y);
            }
        });
        m_valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                m_callBack.onAnimStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Animator.cancel() also ends the animation, so onAnimEnd runs after cancelAnim
                // too.
                m_callBack.onAnimEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void cancelAnim() {
        // The null check lets cancelAnim run before any animation has started.
        if (m_valueAnimator != null)
            m_valueAnimator.cancel();
    }

    /**
     * onUpdateUI receives the point's x, which the evaluator leaves at 0, and the new y.
     */
    public interface CallBack {
        void onAnimStart();
        void onAnimEnd();
        void onUpdateUI(float value, float newY);
    }
}
