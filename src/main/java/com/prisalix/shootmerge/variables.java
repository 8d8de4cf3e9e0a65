/*
 * Holds the game's app-wide state in public fields, loads it from a key-value settings file in
 * internal storage, and chooses the on-screen texts and fonts. _initialize first runs
 * innerInitialize, which binds the instance to the runtime and applies the defaults from
 * class_globals. Only when the package-name checksum passes does it gather device data through
 * ShootMergeUtils and call _load_setting. _load_setting fills the settings map, picks _language,
 * fills _texts through _load_language and counts the run. Every store goes through _set_setting,
 * which rewrites the whole file, so _settings must be initialized before _get_setting or
 * _set_setting is used.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class variables extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static and shared by all instances: the first innerInitialize fills it by reflection, and
     * later BA objects reuse it, so the method table is built only once per process.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public int _app_id = 0;
    /**
     * In-memory copy of Setting.txt; the file is rewritten from this map on every _set_setting.
     */
    public Map _settings = null;
    public int _music = 0;
    public int _sound = 0;
    public String _countrycode = "";
    public int _language = 0;
    /**
     * Indexed by message number with 41 slots; _load_language never sets slots 0, 13-15, 27-33 and
     * 37-39, so those stay "".
     */
    public String[] _texts = null;
    public int _totalrun = 0;
    public int _dontask5star = 0;
    public TypefaceWrapper _font = null;
    public TypefaceWrapper _fontbold = null;
    public boolean _enabled = false;
    public int[] _advtypes = null;
    public boolean _before_market_checking = false;
    public String _device_id = "";
    public String _operator_name = "";
    public int _version_code = 0;
    public int _sdk_version = 0;
    public int _market = 0;
    public float _textsize_calibrator = 0.0F;
    public boolean _send_crash_log = false;
    public int _google_safe4kid = 0;
    public String[] _block_labels = null;
    public main _main = null;
    public game _game = null;
    public starter _starter = null;
    public ShootMergeUtils _g = null;
    public httputils2service _httputils2service = null;

    private void innerInitialize(BA ba) throws Exception {
        // The BA is created once per instance; calling _initialize again reuses it and only
        // reapplies the defaults.
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.prisalix.shootmerge.variables");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", variables.class).invoke(this, new Object[]{null});
        } else {
            // Outside shell mode the class_globals sub is raised through the BA, so every field is
            // reset to the values below on each initialize.
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    public String _class_globals() throws Exception {
        _app_id = 10;
        _settings = new Map();
        _music = 0;
        _sound = 0;
        _countrycode = "";
        _language = 0;
        // Filling with "" means an unset message reads as an empty string rather than null.
        _texts = new String[41];
        Arrays.fill(_texts, "");
        _totalrun = 0;
        _dontask5star = 0;
        _font = new TypefaceWrapper();
        _fontbold = new TypefaceWrapper();
        _enabled = false;
        _advtypes = new int[4];
        _before_market_checking = false;
        _device_id = "";
        _operator_name = "";
        _version_code = 0;
        _sdk_version = 0;
        // Default market value tested in _load_setting to decide whether the country-code lookup
        // may be skipped.
        _market = 11;
        _textsize_calibrator = 0.0F;
        _send_crash_log = false;
        _google_safe4kid = 0;
        _block_labels = new String[21];
        Arrays.fill(_block_labels, "");
        return "";
    }

    // Returns the stored value for the key; otherwise stores and returns the given default.
    public Object _get_setting(String _key, Object _value) throws Exception {
        // Example: for "Music" with default 0, a missing key stores 0, writes the file and returns
        // 0, while a stored value is returned unchanged. A null default is returned without being
        // stored.
        if (_settings.ContainsKey(_key)) {
            _value = _settings.Get(_key);
        } else if (_value != null) {
            _set_setting(_key, _value);
        }
        return _value;
    }

    public String _initialize(BA ba, ActivityWrapper wrapper) throws Exception {
        innerInitialize(ba);
        // If the checksum is neither 2005 nor 2333, none of the setup below runs. _settings then
        // stays uninitialized, every _texts entry stays "", and no font is loaded.
        long packageCode = ShootMergeUtils.asciiChecksum(getActivityBA(), B4AApplication.getPackageName());
        // Only continue setup when the package code matches one of the expected values
        if (packageCode == 2005L || packageCode == 2333L) {
            // Computed from the activity wrapper before any text is shown, so later text sizing
            // can read it.
            _textsize_calibrator = ShootMergeUtils._calc_textsizecalibrator(getActivityBA(), wrapper);
            ShootMergeUtils._get_device_info(getActivityBA());
            ShootMergeUtils._get_init_variable(getActivityBA());
            ShootMergeUtils._create_bmpblocks(getActivityBA());
            // Sets the process-wide DateTime format so the fixed string below parses as
            // month/day/year. Later DateParse calls anywhere in the app use this format too.
            DateTime.setDateFormat("MM/dd/yyyy");
            long marketDate = DateTime.DateParse("01/15/2020");
            // Set only before the fixed cutoff time; otherwise it keeps the false assigned in
            // _class_globals.
            if (DateTime.getNow() < marketDate) {
                _before_market_checking = true;
            }
            // After the date check, so that _load_setting sees _before_market_checking.
            _load_setting();
        }
        return "";
    }

    public String _load_language() throws Exception {
        // Any value other than 0 selects the second text set. Both sets fill the same indices, and
        // index 4 is identical in each.
        if (_language == 0) {
            _texts[1] = "Reset Game";
            _texts[2] = "More Games";
            _texts[3] = "Share Score";
            _texts[4] = "Game Over";
            _texts[5] = "Yes";
            _texts[6] = "No";
            _texts[7] = "Tap To Play";
            _texts[8] = "GOOD JOB!";
            _texts[9] = "Let's create the largest number!";
            _texts[10] = "Great, New Record";
            _texts[11] = "Excellent";
            _texts[12] = "Leader Board";
            _texts[16] = "Send MergeBox to your friends";
            _texts[17] = "MergeBox is free game. I developed and published this game to make you happy.";
            _texts[18] = "Please leave feedback if you have any suggestions or questions!";
            _texts[19] = "If you like it, please support me by giving a 5 star rating and left a positive comment. Thanks!";
            _texts[20] = "5 Star";
            _texts[21] = "feedback";
            _texts[22] = "OK";
            _texts[23] = "later";
            _texts[24] = "I have achieved a score of ";
            _texts[25] = "  on MergeBox. Think you can beat my score?";
            _texts[26] = "Share your Score with your friends.";
            _texts[34] = "Feedback";
            _texts[35] = "If you have any comments or suggestions please let me know.";
            _texts[36] = "Email";
            _texts[40] = "Do you like it?";
        } else {
            _texts[1] = "\u0628\u0627\u0632\u06cc \u0627\u0632 \u0646\u0648";
            _texts[2] = "\u0628\u0627\u0632\u06cc \u0647\u0627\u06cc \u0628\u06cc\u0634\u062a\u0631";
            _texts[3] = "\u0627\u0645\u062a\u06cc\u0627\u0632\u062a\u0648  \u0628\u0641\u0631\u0633\u062a";
            _texts[4] = "Game Over";
            _texts[5] = "\u0628\u0644\u06cc";
            _texts[6] = "\u062e\u06cc\u0631";
            _texts[7] = "\u0635\u0641\u062d\u0647 \u0631\u0648 \u0644\u0645\u0633 \u06a9\u0646";
            _texts[8] = "\u0627\u06cc\u0648\u0644!";
            _texts[9] = "\u062d\u0627\u0644\u0627 \u0628\u06cc\u0627 \u0639\u062f\u062f \u0647\u0627\u06cc \u0628\u0632\u0631\u06af\u062a\u0631\u06cc \u0628\u0633\u0627\u0632\u06cc\u0645";
            _texts[10] = "\u0627\u06cc\u0648\u0644\u060c \u0631\u06a9\u0648\u0631\u062f \u062c\u062f\u06cc\u062f";
            _texts[11] = "\u062f\u0645\u062a \u06af\u0631\u0645";
            _texts[12] = "\u0646\u0641\u0631\u0627\u062a \u0627\u0648\u0644";
            _texts[16] = "\u0628\u0627\u0632\u06cc '2048' \u0631\u0648 \u0648\u0627\u0633\u0647 \u062f\u0648\u0633\u062a\u0627\u062a \u0628\u0641\u0631\u0633\u062a";
            _texts[17] = "\u0627\u06cc\u0646 \u0628\u0627\u0632\u06cc \u0631\u0648 \u0646\u0648\u0634\u062a\u0645 \u0648 \u0628\u0635\u0648\u0631\u062a \u06a9\u0627\u0645\u0644\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u0631 \u0627\u062e\u062a\u06cc\u0627\u0631 \u0634\u0645\u0627 \u0642\u0631\u0627\u0631 \u062f\u0627\u062f\u0645 \u062a\u0627 \u0644\u062d\u0638\u0627\u062a \u062e\u0648\u0634\u06cc \u0631\u0648 \u062f\u0631 \u06a9\u0646\u0627\u0631 \u062f\u0648\u0633\u062a\u0627\u0646 \u0648 \u062e\u0627\u0646\u0648\u0627\u062f\u0647 \u0628\u0631\u0627\u062a\u0648\u0646 \u0628\u0633\u0627\u0632\u0645";
            _texts[18] = ".\u0627\u06af\u0631 \u0646\u0638\u0631 \u06cc\u0627 \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc \u062f\u0627\u0631\u06cc\u062f \u062e\u0648\u0634\u062d\u0627\u0644 \u0645\u06cc\u0634\u0645 \u0627\u0632 \u0637\u0631\u06cc\u0642 \u0627\u0631\u062a\u0628\u0627\u0637 \u0645\u0633\u062a\u0642\u06cc\u0645 \u0628\u0627 \u0645\u0646 \u062f\u0631\u0645\u06cc\u0648\u0646 \u0628\u06af\u0630\u0627\u0631\u06cc\u062f";
            _texts[19] = "\u0627\u06af\u0647 \u0627\u06cc\u0646 \u0628\u0627\u0632\u06cc \u0648 \u062f\u0648\u0633\u062a \u062f\u0627\u0631\u06cc \u0628\u0627 5 \u062a\u0627 \u0633\u062a\u0627\u0631\u0647\u060c \u0633\u062a\u0627\u0631\u0647 \u0628\u0627\u0631\u0648\u0646\u0645 \u06a9\u0646";
            _texts[20] = "\u067e\u0646\u0686 \u0633\u062a\u0627\u0631\u0647";
            _texts[21] = "\u0627\u0631\u062a\u0628\u0627\u0637 \u0645\u0633\u062a\u0642\u06cc\u0645";
            _texts[22] = "\u0628\u0627\u0634\u0647";
            _texts[23] = "\u0628\u0639\u062f\u0627 \u0627\u06cc\u0634\u0627\u0644\u0627";
            _texts[24] = "\u0645\u0646 \u062a\u0648 \u0627\u06cc\u0646 \u0628\u0627\u0632\u06cc ";
            _texts[25] = " \u0627\u0645\u062a\u06cc\u0627\u0632 \u06af\u0631\u0641\u062a\u0645. \u062a\u0648 \u0686\u0642\u062f\u0631 \u0645\u06cc \u062a\u0648\u0646\u06cc \u0627\u0645\u062a\u06cc\u0627\u0632 \u0628\u06af\u06cc\u0631\u06cc\u061f ";
            _texts[26] = "\u0628\u0647 \u062f\u0648\u0633\u062a\u0627\u062a \u0646\u0634\u0648\u0646 \u0628\u062f\u0647 \u0686\u0642\u062f\u0631 \u0627\u0645\u062a\u06cc\u0627\u0632 \u06af\u0631\u0641\u062a\u06cc";
            _texts[34] = "\u0646\u0638\u0631\u0633\u0646\u062c\u06cc";
            _texts[35] = "\u0644\u0637\u0641\u0627 \u0646\u0638\u0631 \u0648 \u0627\u0646\u062a\u0642\u0627\u062f\u062a\u0648\u0646 \u0631\u0648 \u0628\u0647 \u0645\u0646 \u0628\u06af\u06cc\u062f \u062a\u0627 \u0628\u062a\u0648\u0646\u0645 \u0627\u06cc\u0646 \u0628\u0627\u0632\u06cc \u0631\u0648 \u0628\u0647\u062a\u0631\u0634 \u06a9\u0646\u0645.";
            _texts[36] = "\u062a\u0644\u06af\u0631\u0627\u0645";
            _texts[40] = "\u0627\u06cc\u0646 \u0628\u0627\u0632\u06cc \u0631\u0648 \u062f\u0648\u0633\u062a \u062f\u0627\u0631\u06cc\u062f\u061f";
        }
        if (_language == 0) {
            // Language 0 uses two separate typefaces for regular and bold.
            _font.setObject(TypefaceWrapper.LoadFromAssets("mikado_medium.otf"));
            _fontbold.setObject(TypefaceWrapper.LoadFromAssets("mikado_black.otf"));
        } else {
            _font.setObject(TypefaceWrapper.LoadFromAssets("bkoodb.ttf"));
            // Both fields now refer to one wrapper object, so a later setObject on either changes
            // both.
            _fontbold = _font;
        }
        return "";
    }

    public String _load_setting() throws Exception {
        try {
            // Without the file the map starts empty; the file is first created by the first
            // _set_setting call, which the TotalRun update below always triggers.
            if (File.Exists(File.getDirInternal(), "Setting.txt")) {
                _settings = File.ReadMap(File.getDirInternal(), "Setting.txt");
            } else {
                _settings.Initialize();
            }
            // The "" default is non-null, so a missing key is stored as "". Later runs then find
            // the key but still see a blank code and try the lookup again.
            _countrycode = BA.ObjectToString(_get_setting("CountryCode", ""));
            if (_countrycode.trim().equals("")) {
                // For market 11 the country code is not requested while before_market_checking is set
                if (_market == 11) {
                    if (!_before_market_checking) {
                        ShootMergeUtils._get_countrycode(getActivityBA());
                    }
                } else {
                    ShootMergeUtils._get_countrycode(getActivityBA());
                }
            }
            // The language is recomputed from the locale on every launch and is never saved in the
            // settings file.
            if (ShootMergeUtils._is_persian_locale(getActivityBA())) {
                _language = 1;
            } else {
                _language = 0;
            }
            // This must follow the _language assignment because _load_language branches on it.
            _load_language();
            // Each of these reads stores its default on first launch, and every such store writes
            // the file. ObjectToNumber turns whatever the map holds into a number before the int
            // cast.
            _dontask5star = (int) BA.ObjectToNumber(_get_setting("DontAsk5Star", 0));
            _music = (int) BA.ObjectToNumber(_get_setting("Music", 0));
            _sound = (int) BA.ObjectToNumber(_get_setting("Sound", 0));
            _totalrun = (int) BA.ObjectToNumber(_get_setting("TotalRun", 0));
            // Example: a stored TotalRun of 4 becomes 5 and is written back. On first launch 0 is
            // stored and then 1 is written.
            _totalrun++;
            _set_setting("TotalRun", _totalrun);
        } catch (Exception e) {
            ba.setLastException(e);
            Common.LogImpl("35439514", BA.ObjectToString(Common.LastException(getActivityBA())), 0);
        }
        return "";
    }

    public String _set_setting(String _key, Object _value) throws Exception {
        // The whole map is rewritten on each call, so each stored key costs one full file write.
        _settings.Put(_key, _value);
        File.WriteMap(File.getDirInternal(), "Setting.txt", _settings);
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // The sender is stored for the runtime, but no sub is dispatched here; every name returns
        // SubNotFound.
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }
}
