/*
 * Interface languages: automatic choice or one of five fixed languages.
 */
package com.brinotor.android.nms;

public enum NMSEnum$NMSLanguage {
    NMSLanguageAuto,
    NMSLanguageEnglish,
    NMSLanguageFrench,
    NMSLanguageSpanish,
    NMSLanguageItalian,
    NMSLanguageGerman
}
