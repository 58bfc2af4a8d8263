/*
 * Bundles language, framework mode, project token and private key for start-up; callers build one
 * with settings() or the constructor and fill it through the setters.
 */
package com.brinotor.android.nms;

/**
 * Plain holder of start-up options for BrinotorMobileServices.initializeWithSettings. Every field
 * is null until set, and nothing is validated here.
 */
public final class NMSSettings
{
    private NMSEnum$NMSLanguage language;
    private NMSEnum$NMSFrameworkMode mode;
    private String projectToken;
    private String privateKey;

    /**
     * Each call returns a new instance with all four fields null.
     */
    public static NMSSettings settings()
    {
        return new NMSSettings();
    }

    public NMSEnum$NMSLanguage getLanguage()
    {
        return language;
    }

    public void setLanguage(NMSEnum$NMSLanguage language)
    {
        this.language = language;
    }

    public NMSEnum$NMSFrameworkMode getMode()
    {
        return mode;
    }

    public void setMode(NMSEnum$NMSFrameworkMode mode)
    {
        this.mode = mode;
    }

    public String getProjectToken()
    {
        return projectToken;
    }

    public void setProjectToken(String projectToken)
    {
        this.projectToken = projectToken;
    }

    public String getPrivateKey()
    {
        return privateKey;
    }

    public void setPrivateKey(String privateKey)
    {
        this.privateKey = privateKey;
    }

}
