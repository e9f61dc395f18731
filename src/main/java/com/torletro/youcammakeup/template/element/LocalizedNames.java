/*
 * Flattens per-locale name lists into one JSON object keyed by locale name. LocalizedNames holds a
 * list for each language, and toJson walks every TemplateConsts.LocaleEnum constant, picks the
 * matching list, trims its first entry and stores it only when the result is not blank. Constants
 * without a case of their own read the def list instead. Errors are caught one locale at a time,
 * so a failure leaves the other locales untouched.
 */
package com.torletro.youcammakeup.template.element;

import android.text.TextUtils;

import com.torletro.youcammakeup.template.PanelDataCenter;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.template.TemplateConsts;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LocalizedNames {
    /**
     * Fallback list for any locale constant that has no case of its own in toJson; as with every
     * field here, toJson reads only its first element.
     */
    public final List<String> def = Collections.emptyList();
    public final List<String> enu = Collections.emptyList();
    public final List<String> cht = Collections.emptyList();
    public final List<String> chs = Collections.emptyList();
    public final List<String> jpn = Collections.emptyList();
    public final List<String> kor = Collections.emptyList();
    public final List<String> deu = Collections.emptyList();
    public final List<String> esp = Collections.emptyList();
    public final List<String> fra = Collections.emptyList();
    public final List<String> ita = Collections.emptyList();
    public final List<String> plk = Collections.emptyList();
    public final List<String> ptb = Collections.emptyList();
    public final List<String> ptg = Collections.emptyList();
    public final List<String> prt = Collections.emptyList();
    public final List<String> rus = Collections.emptyList();
    public final List<String> nld = Collections.emptyList();
    public final List<String> idn = Collections.emptyList();
    public final List<String> mys = Collections.emptyList();
    public final List<String> tha = Collections.emptyList();
    public final List<String> tur = Collections.emptyList();
    public final List<String> fas = Collections.emptyList();

    /**
     * Every list field starts as Collections.emptyList() and the constructor assigns nothing, so
     * an instance built here makes toJson add no keys.
     */
    private LocalizedNames() {
    }

    /**
     * Returns the object from DeprecatedTemplateWithNode with one string per locale whose list has
     * a non-blank first entry. For example, enu = [" Lipstick "] with every other list empty gives
     * a single key enu with value Lipstick. If names is null, each field read throws inside the
     * try, so every locale is only logged and no keys are added.
     */
    public static JSONObject toJson(LocalizedNames names) {
        // The key set follows LocaleEnum itself: a constant with no case below is filled from def.
        TemplateConsts.LocaleEnum[] localeEnums = TemplateConsts.LocaleEnum.values();
        JSONObject jSONObject = new PanelDataCenter.DeprecatedTemplateWithNode().JSONObject();
        for (TemplateConsts.LocaleEnum localeEnum : localeEnums) {
            // The try wraps a single locale, so an exception such as trim() on a null first
            // element drops only that key.
            try {
                String trim;
                // Each case reads only index 0, and later entries are ignored: for enu, [" Rose ",
                // "Red"] yields "Rose".
                switch (localeEnum) {
                    case enu:
                        if (!CollectionUtils.isEmpty(names.enu)) {
                            trim = names.enu.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case cht:
                        if (!CollectionUtils.isEmpty(names.cht)) {
                            trim = names.cht.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case chs:
                        if (!CollectionUtils.isEmpty(names.chs)) {
                            trim = names.chs.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case jpn:
                        if (!CollectionUtils.isEmpty(names.jpn)) {
                            trim = names.jpn.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case kor:
                        if (!CollectionUtils.isEmpty(names.kor)) {
                            trim = names.kor.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case deu:
                        if (!CollectionUtils.isEmpty(names.deu)) {
                            trim = names.deu.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    // An empty esp list sets trim to "", which the blank check below turns into no
                    // key for esp.
                    case esp:
                        if (!CollectionUtils.isEmpty(names.esp)) {
                            trim = names.esp.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case fra:
                        if (!CollectionUtils.isEmpty(names.fra)) {
                            trim = names.fra.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case ita:
                        if (!CollectionUtils.isEmpty(names.ita)) {
                            trim = names.ita.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case plk:
                        if (!CollectionUtils.isEmpty(names.plk)) {
                            trim = names.plk.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case ptb:
                        if (!CollectionUtils.isEmpty(names.ptb)) {
                            trim = names.ptb.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case ptg:
                        if (!CollectionUtils.isEmpty(names.ptg)) {
                            trim = names.ptg.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case prt:
                        if (!CollectionUtils.isEmpty(names.prt)) {
                            trim = names.prt.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    // Locales are independent: a non-empty rus list does not fill any other
                    // locale, even one whose own list is empty.
                    case rus:
                        if (!CollectionUtils.isEmpty(names.rus)) {
                            trim = names.rus.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case nld:
                        if (!CollectionUtils.isEmpty(names.nld)) {
                            trim = names.nld.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case idn:
                        if (!CollectionUtils.isEmpty(names.idn)) {
                            trim = names.idn.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case mys:
                        if (!CollectionUtils.isEmpty(names.mys)) {
                            trim = names.mys.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case tha:
                        if (!CollectionUtils.isEmpty(names.tha)) {
                            trim = names.tha.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    case tur:
                        if (!CollectionUtils.isEmpty(names.tur)) {
                            trim = names.tur.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    // fas is the last explicit case; any constant not matched by now goes to
                    // default.
                    case fas:
                        if (!CollectionUtils.isEmpty(names.fas)) {
                            trim = names.fas.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                    // Any constant not listed above shares the def name, so one def entry can fill
                    // several keys at once.
                    default:
                        if (!CollectionUtils.isEmpty(names.def)) {
                            trim = names.def.get(0).trim();
                            break;
                        }
                        trim = "";
                        break;
                }
                // Blank results, whether from an empty list or a whitespace-only first entry that
                // trims to "", are skipped rather than written as empty strings.
                if (!TextUtils.isEmpty(trim)) {
                    // The key is the constant's name(), such as cht, so keys match LocaleEnum
                    // spelling exactly.
                    jSONObject.put(localeEnum.name(), trim);
                }
            } catch (Throwable th) {
                // Logs the message and the throwable under the tag IDC-Name; nothing is rethrown
                // and the loop goes on to the next locale.
                Log.d("IDC-Name", "[extractLookNameToJSON] error occur on assign a name to JSON from a field: " + localeEnum.name() + ", exception: " + th.getMessage(), th);
            }
        }
        // The result may have fewer keys than LocaleEnum has constants, so a missing key means no
        // usable name for that locale.
        return jSONObject;
    }
}
