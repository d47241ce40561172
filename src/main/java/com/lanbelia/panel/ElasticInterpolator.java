/*
 * Maps animation progress t to an elastic easing value. getInterpolation picks in, out or inout
 * from the EasingType code. Each of these returns 0 at t=0 and 1 for t>=1; in between it returns a
 * sine wave scaled by a power of two. An amplitude below 1 is replaced by 1, and a period of 0
 * becomes 0.3.
 */
package com.lanbelia.panel;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {
    private static final double PI2 = Math.PI * 2;

    private float amplitude;
    private float period;

    private int type; 

    public ElasticInterpolator( int type , float amplitude , float period ) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    public float getInterpolation(float t) {
        // A type other than IN, OUT or INOUT returns 0 for every t, so the animated value stays at
        // its start.
        return ( type == EasingType.IN ? this.in(t,amplitude,period) : ( type == EasingType.OUT ? this.out(t,amplitude,period) : ( type == EasingType.INOUT ? this.inout(t,amplitude,period) : 0 ) ) );
    }

    private float in(float t, float a, float p){
        float s;
        if (t == 0) return  0;
        if (t >= 1) return  1;
        if (p == 0) p = 0.3f;
        // An amplitude below 1, including 0 or a negative value, becomes 1 with phase s = p/4; for
        // example, p=0.3 gives s=0.075.
        if (!(a != 0 && a >= 1)){
            a = 1;
            s = p / 4f;
        } else {
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        }
        // After the shift, t lies in [-1,0), so 2^(10t) grows toward 1 and the oscillation widens
        // near the end.
        t--;
        return  (float) -(a * Math.pow(2, 10 * t) * Math.sin((t - s) * (PI2) / p));
    }
    private float out(float t, float a, float p){
        float s;
        if (t == 0) return  0;
        if (t >= 1) return  1;
        if (p == 0) p = 0.3f;
        if (!(a != 0 && a >= 1)){
            a = 1;
            s = p / 4f;
        } else {
            s = (float) (Math.asin(1 / a) * (p / PI2));
        }
        return  (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (PI2) / p) + 1);
    }
    private float inout(float t, float a, float p) {
        float s;
        if (t == 0) return  0;
        if (t >= 1) return  1;
        if (p == 0) p = 0.3f;
        if (!(a != 0 && a >= 1)){
            a = 1;
            s = p / 4;
        } else {
            s = (float) (p / (2 * Math.PI) * Math.asin(1 / a));
        }
        // In the first half, progress maps to [-1,0) for a growing wave halved; in the second
        // half, it maps to [0,1) for a decaying one. With a=1, t=0.5 gives sin(-π/2)·0.5+1 = 0.5.
        if (t * 2 < 1) {
            t = t * 2 - 1;
            return (float) (a * Math.pow(2, 10 * t) * Math.sin((t - s) * (PI2) / p) * -0.5);
        }
        t = t * 2 - 1;
        return  (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * (PI2) / p) * 0.5 + 1);
    }
}
