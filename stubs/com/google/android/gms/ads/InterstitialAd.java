// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a loaded request makes an
// ad ready, and show() takes it and reports it closed at once, as if it had been shown and closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private AdListener m_listener = new AdListener() {};
    private boolean m_bIsLoaded;

    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    public void setAdListener(AdListener listener)
    {
        m_listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        m_bIsLoaded = true;
    }

    public boolean isLoaded()
    {
        return m_bIsLoaded;
    }

    public void show()
    {
        m_bIsLoaded = false;
        m_listener.onAdClosed();
    }
}
