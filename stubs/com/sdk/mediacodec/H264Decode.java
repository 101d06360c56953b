package com.sdk.mediacodec;

/**
 * Stand-in for the vendor's native noise-reduction SDK (H264Decode's noise reducer), which is not
 * available here. It keeps no state: create and destroy only mark where the real SDK allocates and
 * frees its native reducer.
 */
public class H264Decode {
    public H264Decode(boolean noiseReduction) {
    }

    public void createNoiseReducation() {
    }

    public void destroyNoiseReducation() {
    }
}
