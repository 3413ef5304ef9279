/*
 * Answers which application variant the running process is, with one boolean query per variant.
 * Each public query passes a single UpdateUtils.Application constant to isApp, which resolves the
 * current variant from the context again on every call and compares it. Nothing is cached, so the
 * answer follows whatever fromContext returns at that moment.
 */
package com.weldanor.utils;

import android.content.Context;

import com.weldanor.utils.db.UpdateUtils;

public class AppUtils {
    public static boolean isDrugBasePolfarmex(Context context) {
        return isApp (context, UpdateUtils.Application.DRUG_BASE_POLFARMEX);
    }
    public static boolean isDrugBaseOlaZax(Context context) {
        return isApp (context, UpdateUtils.Application.DRUG_BASE_OLAZAX);
    }
    public static boolean isRiboo(Context context) {
        return isApp (context, UpdateUtils.Application.RIBOO);
    }
    public static boolean isDrugBaseAptekarz(Context context) {
        return isApp (context, UpdateUtils.Application.DRUG_BASE_APTEKARZ);
    }
    public static boolean isDrugBasePolpharma(Context context) {
        return isApp (context, UpdateUtils.Application.DRUG_BASE_POLPHARMA);
    }
    public static boolean isDrugBaseDraralia(Context context) {
        return isApp (context, UpdateUtils.Application.DRUG_BASE_DRARALIA);
    }
    public static boolean isDrugBaseLeaflets(Context context) {
        return isApp (context, UpdateUtils.Application.DRUG_BASE_LEAFLETS);
    }
    public static boolean isCenyLekow(Context context) {
        return isApp (context, UpdateUtils.Application.CENY_LEKOW);
    }
    public static boolean isSenior(Context context) {
        return isApp (context, UpdateUtils.Application.SENIOR);
    }
    public static boolean isCechaBobasa(Context context) {
        return isApp (context, UpdateUtils.Application.CECHA_BOBASA);
    }
    public static boolean isWezDawke(Context context) {
        return isApp (context, UpdateUtils.Application.WEZ_DAWKE);
    }
    public static boolean isSzczepienia(Context context) {
        return isApp (context, UpdateUtils.Application.SZCZEPIENIA);
    }
    public static boolean isICD10(Context context) {
        return isApp (context, UpdateUtils.Application.ICD10);
    }
    /**
     * The method name and its constant differ here (CalcMed versus MED_CALC), so search by the
     * constant when tracing callers.
     */
    public static boolean isCalcMed(Context context) {
        return isApp (context, UpdateUtils.Application.MED_CALC);
    }
    /**
     * isInterakcje and isInterakcjeAptekarz test two separate constants, so a process of one
     * variant gets false from the other query.
     */
    public static boolean isInterakcje(Context context) {
        return isApp (context, UpdateUtils.Application.INTERACT);
    }
    public static boolean isInterakcjeAptekarz(Context context) {
        return isApp (context, UpdateUtils.Application.INTERACT_APTEKARZ);
    }

    /**
     * Compares by reference with ==, so a fromContext result that matches none of the constants
     * listed here, or is null, makes every query false.
     */
    private static boolean isApp(Context context, UpdateUtils.Application app) {
        return UpdateUtils.Application.fromContext(context) == app;
    }
}
