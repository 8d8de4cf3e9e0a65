/*
 * Holds the static helpers the game's screens and services share. _create_bmpblocks paints the
 * numbered block bitmaps into blockBitmaps and their labels into settings. Other methods send
 * events, startup requests and crash traces to a remote server through httpjob POSTs whose target
 * is the starter module. The rest open store pages, share sheets and a suggestion intent. Nearly
 * everything reads the shared settings object, so _process_globals must run first, and
 * _get_device_info must run before _add_event_server so the query carries real device values.
 * Errors inside try blocks are stored on ba.processBA when it is set (else on ba) and logged, not
 * rethrown.
 */
package com.prisalix.shootmerge;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ContentResolverWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.drawable.GradientDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;


public class ShootMergeUtils
{
    //region Local Variables
    //region General
    public static variables settings =
            null;
    /**
     * Indexed by block level, so it has 21 slots. _process_globals creates the 21 wrappers, and
     * _create_bmpblocks turns slots 1 to 20 into 128x128 mutable bitmaps.
     */
    public static CanvasWrapper.BitmapWrapper[] blockBitmaps =
            null;
    /**
     * When true, _add_event_server and _get_init_variable also log the query string they send.
     */
    public static boolean verboseLogging =
            false;
    /**
     * Only reset to false by _process_globals; nothing in this module reads or sets it otherwise.
     */
    public static boolean _close_main_module =
            false;
    /**
     * Only reset to false by _process_globals; nothing in this module reads or sets it otherwise.
     */
    public static boolean _kill_starter_service =
            false;

    public Common common =
            null;

    public main mainModule =
            null;

    public game gameModule =
            null;

    /**
     * Reached only as mostCurrent.starterModule.getObject(), the object every httpjob here is
     * initialized with.
     */
    public starter starterModule =
            null;

    public httputils2service httpService =
            null;
    //endregion
    //endregion

    private static ShootMergeUtils mostCurrent =
            new ShootMergeUtils();

    /**
     * A code module has no instance object to hand out, so this always throws.
     */
    public static Object getObject()
    {
        throw new RuntimeException("Code module does not support this method.");
    }

    /**
     * Posts an event (EC1, EC2) with device and settings fields to the server and returns ""
     * without waiting for a reply. _share_application sends EC1 -13 with the share source, and
     * _share_screen sends -12 with the score cast to int. The request is skipped when
     * isRestrictedRegion is false while settings._before_market_checking is still true.
     */
    public static String _add_event_server(BA ba,
                                           int EC1,
                                           int EC2) throws Exception
    {
        httpjob _job = null;

        //Report only in restricted regions or once the market check is over
        if (!ShootMergeUtils.isRestrictedRegion(ba) &&
                settings._before_market_checking)
        {
            // Example: store code 11 with country "DE" during the market check returns here, so no
            // job is created.
            return "";
        }

        //Send event to server
        _job = new httpjob();

        // ba.processBA is used when set, else ba itself; every job and StartActivity in this
        // module makes the same choice.
        _job._initialize(
                (ba.processBA == null) ? (ba) : (ba.processBA),
                "EventJob",
                mostCurrent.starterModule.getObject());

        // Values are concatenated as they are, with no URL encoding. _get_device_info has already
        // cut the device id to 20 characters and turned spaces in the operator name into hyphens,
        // cut to 10. Sc is always sent as 0.
        String _url = "ID=" + settings._device_id + "&EC1=" + BA.NumberToString(EC1) + "&EC2=" + BA.NumberToString(EC2) + "&AC=" + BA.NumberToString(settings._version_code) + "&AV=" + BA.NumberToString(settings._sdk_version) + "&OP=" + settings._operator_name + "&Sc=" + BA.NumberToString(0) + "&Mu=" + BA.NumberToString(settings._music) + "&So=" + BA.NumberToString(settings._sound) + "&AS=" + BA.NumberToString(settings._market);

        try
        {
            // Everything travels in the query string; the POST body is empty.
            _job._poststring("https://www.studio.example/Game/MergeBox/getdata.aspx?" + _url, "");
        }
        catch (Exception e)
        {
            // The exception is stored on the same BA the job was started with, so
            // Common.LastException below can read it back.
            if (ba.processBA == null)
            {
                ba.setLastException(e);
            }
            else
            {
                ba.processBA.setLastException(e);
            }

            // A failed post is only logged; the method still returns "" and callers carry on.
            Common.LogImpl("36029322", BA.ObjectToString(Common.LastException(ba)), 0);
        }

        // The query is logged after the post attempt, whether or not it threw.
        if (verboseLogging)
        {
            Common.LogImpl("36029324", _url, 0);
        }

        return "";
    }

    /**
     * GetApplicationIntent yields an uninitialized wrapper when the package has no launch intent.
     * So the result is true only for an installed app that can be launched, not for every
     * installed package.
     */
    public static boolean _application_installed(BA ba,
                                                 String _packagename) throws Exception
    {
        PackageManagerWrapper _packagemanagerwrapper = new PackageManagerWrapper();

        return _packagemanagerwrapper.GetApplicationIntent(_packagename).IsInitialized();
    }

    /**
     * Maps a store code to that store app's package and checks it with _application_installed.
     * Only codes 1 to 5 and 11 have a package; any other code passes an empty name.
     */
    public static boolean _appstore_installed(BA ba,
                                              int _storeversion) throws Exception
    {
        String _applicationpackagename = "";

        switch (_storeversion)
        {
            case 11:
            {
                //Google Play Store
                _applicationpackagename = "com.android.vending";
                break;
            }

            case 4:
            {
                //Iranapps Store
                _applicationpackagename = "ir.tgbs.android.iranapp";
                break;
            }

            case 5:
            {
                //Cando Store
                _applicationpackagename = "com.ada.market";
                break;
            }

            case 2:
            {
                //Myket Store
                _applicationpackagename = "ir.mservices.market";
                break;
            }

            case 3:
            {
                //Charkhoneh Store
                _applicationpackagename = "net.jhoobin.jhub.charkhune";
                break;
            }

            case 1:
            {
                //Bazaar Store
                _applicationpackagename = "com.farsitel.bazaar";
                break;
            }
        }

        return _application_installed(ba, _applicationpackagename);
    }

    /**
     * Returns the text size at which "0123456789" in default bold spans 10% of the activity width.
     * Width grows linearly with size, so 100 / width-at-100 * target gives it. Example: if the
     * digits measure 500px at size 100 and 10%x is 108px, the result is 100 / 500 * 108 = 21.6.
     */
    public static float _calc_textsizecalibrator(BA ba,
                                                 ActivityWrapper _activity) throws Exception
    {
        CanvasWrapper _test = new CanvasWrapper();

        // The canvas is bound to the activity only so MeasureStringWidth has a canvas to measure
        // with; nothing is drawn.
        _test.Initialize(_activity.getObject());
        //Calibration value(px)
        double _calib = Common.PerXToCurrent(10f, ba);
        //Default textSize
        float _defaultsize = 100f;
        float result = 0f;

        result = (float) (
                //Ratio of the default size to the measured width
                (double) _defaultsize / (
                        //Width of the digits with the default textSize
                        _test.MeasureStringWidth("0123456789", Common.Typeface.DEFAULT_BOLD, _defaultsize)
                        //Scale to the calibration width
                ) * _calib);

        // Drops the canvas reference once the measurement is done.
        _test = (CanvasWrapper) Common.Null;

        return result;
    }

    //Gets hash number of an string by ASCII characters
    public static long asciiChecksum(BA ba,
                                     String str) throws Exception
    {
        // Sums the byte values of the string's ASCII encoding. Order is ignored, so "AB" and "BA"
        // both give 65 + 66 = 131, and an empty string gives 0.
        byte[] ascii = null;

        long checksum = 0l;

        // Java's ASCII encoder writes '?' (63) for characters outside ASCII, so every byte is 0 to
        // 127 and none adds a negative value.
        ascii = str.getBytes("ASCII");

        int step = 1;
        int limit = ascii.length - 1;
        // step is fixed at 1, so this is a plain forward pass from index 0 to the last byte; with
        // an empty array, limit is -1 and the body never runs.
        for (int i = 0; ((step > 0) && (i <= limit)) || ((step < 0) && (i >= limit)); i = i + step)
        {
            checksum = checksum + ascii[i];
        }

        return checksum;
    }

    /**
     * Renders the 128x128 bitmaps for block levels 1 to 20. Each gets a background color, then the
     * shade image stretched over the full square, then the label and its shadow. Each label is
     * also stored in settings._block_labels.
     */
    public static String _create_bmpblocks(BA ba) throws Exception
    {
        // A single canvas is re-pointed at each block bitmap in turn by Initialize2 inside the
        // loop.
        CanvasWrapper _canvas = new CanvasWrapper();
        CanvasWrapper.RectWrapper _rectgradient = new CanvasWrapper.RectWrapper();
        CanvasWrapper.RectWrapper _rectshade = new CanvasWrapper.RectWrapper();
        int _colors = 0;
        float _textsize = 0f;
        TypefaceWrapper _mtypface = new TypefaceWrapper();
        String _num = "";
        int _imagesize = 0;
        float _p = 0f;
        int _tcol = 0;
        // The font is loaded from assets once and used for every label and its shadow.
        _mtypface.setObject(Common.Typeface.LoadFromAssets("mikado_black.otf"));
        _imagesize = 128;
        // The full 128x128 square receives the shade image.
        _rectgradient.Initialize(0, 0, _imagesize, _imagesize);
        // Inset by 8px on every side, so the colored square is 112x112 and centred under the
        // shade.
        _rectshade.Initialize(8, 8, _imagesize - 8, _imagesize - 8);

        // Level z = 1 is fixed gray and z = 20 fixed white; levels 2 to 19 take computed colors.
        for (int z = 1; z <= 20; z++)
        {
            if (z == 1)
            {
                //Gray
                _colors = (int) 0xFF7C7C7C;
            }
            else if (z == 20)
            {
                //White color
                _colors = Common.Colors.White;
            }
            else
            {
                // With k = z - 2, hue is (k % 6) * 60 + floor(k / 6) * 30, S is 1 - 0.3 * floor(k
                // / 6) and B is 0.8 + 0.1 * floor(k / 6). This gives three rounds of six hues,
                // each round shifted 30 degrees, paler and brighter. Example: z = 8 has k = 6, so
                // hue 30, S 0.7, B 0.9; z = 14 has hue 60, S 0.4, B 1.0.
                _colors = _hsb_2_rgb(ba, (int) (
                                (z - 2) % 6 *
                                        60 + (
                                        Common.Floor((double) (z - 2) / 6)) * 30),
                        (float) (1 - (
                                Common.Floor((double) (z - 2) / 6)) * 0.3),
                        (float) (0.8 + (
                                Common.Floor((double) (z - 2) / 6)) * 0.1));
            }

            //White text on these blocks, black on the rest
            _tcol = (z == 1 || z == 5 || z == 6 || z == 7 || z == 11 || z == 13) ? (Common.Colors.White) : (Common.Colors.Black);
            // Slot z of blockBitmaps holds block level z, so slot 0 is never drawn here.
            // _process_globals must already have created the 21 wrappers, and settings._block_labels
            // needs room for index 20.
            blockBitmaps[z].InitializeMutable(_rectgradient.getWidth(), _rectgradient.getHeight());
            // Drawing goes straight into the shared bitmap in slot z, which later code reads
            // through blockBitmaps.
            _canvas.Initialize2(blockBitmaps[z].getObject());

            // _textsize starts at 0, so this runs only on the first block and every later label
            // reuses the size.
            if (_textsize == 0)
            {
                //Text size at which "256" is 66px wide
                _p = (float) (
                        660.0 / _canvas.MeasureStringWidth("256", _mtypface.getObject(), 10f));

                // The first guess assumes width is linear in size: if "256" is 20px at size 10, _p
                // = 660 / 20 = 33. Measuring again at 33 corrects for non-linear hinting. If it
                // reads 67px, the size becomes 66 * 33 / 67, about 32.5.
                _textsize = (float) (
                        (double) (66f * _p) /
                                _canvas.MeasureStringWidth("256", _mtypface.getObject(), _p));
            }

            //Blocks bkc()
            ColorDrawable _block_bkc = new ColorDrawable();
            // The second argument is the corner radius, so the color is a rounded square with
            // radius 22px.
            _block_bkc.Initialize(_colors, 22);

            // The color goes into the inset rectangle first, so the shade drawn next sits on top
            // of it.
            _canvas.DrawDrawable(_block_bkc.getObject(), _rectshade.getObject());

            //Blocks Shade
            _canvas.DrawBitmap(Common.LoadBitmap(Common.File.getDirAssets(), "img_BlockShade.webp").getObject(), (Rect) Common.Null, _rectgradient.getObject());

            //Texts

            if (z <= 13)
            {
                // Levels up to 13 show the plain power of two, from "2" to "8192".
                _num = BA.NumberToString(Common.Power(2, z));
            }
            else if (z <= 19)
            {
                // Levels 14 to 19 reuse the small powers with a K suffix: z = 14 gives "16K" and z
                // = 19 gives "512K".
                _num = BA.NumberToString(Common.Power(2, (
                        z - 10))) + "K";
            }
            else
            {
                // Only z = 20 reaches here, giving 2^0 + "M" = "1M".
                _num = BA.NumberToString(Common.Power(2, (
                        z - 20))) + "M";
            }

            // Labels share the level index with blockBitmaps, so settings._block_labels[z] names
            // the image in blockBitmaps[z].
            settings._block_labels[z] = _num;

            // The baseline y is 64 + 10 = 74 for labels of up to three characters. Four-character
            // labels such as "1024" or "128K" get 64 + 8.5 = 72.5, matching their 0.85 text scale.
            _p = (float) (_imagesize / 2 + ((_num.length() > 3) ? (
                0.85f * 10) : (10)
            ));

            //Shadow text
            if (_tcol == Common.Colors.Black)
            {
                // Dark labels get a white shadow shifted 2px right and down, or 1.7px when scaled.
                // It is drawn before the main text so the label covers it.
                _canvas.DrawText(ba, _num, (float) (
                        (
                                _imagesize / 2 + ((_num.length() > 3) ? (
                                        0.85f * 2) : (2)
                                )
                        )),
                        _p + ((_num.length() > 3) ? (
                        0.85f * 2) : (2)
                        ),
                        _mtypface.getObject(),
                        _textsize * ((_num.length() > 3) ? (
                        0.85f) : (1f)
                        ),
                        Common.Colors.White,
                        BA.getEnumFromString(Paint.Align.class, "CENTER"));
            }
            else
            {
                // Light labels get a dark gray shadow shifted up and left by the same amount
                // instead.
                _canvas.DrawText(ba, _num, (float) (
                        (
                                _imagesize / 2 - ((_num.length() > 3) ? (
                                        0.85f * 2) : (2)
                                )
                        )),
                        _p - ((_num.length() > 3) ? (
                        0.85f * 2) : (2)
                        ),
                        _mtypface.getObject(),
                        _textsize * ((_num.length() > 3) ? (
                        0.85f) : (1f)
                        ),
                        (int) 0xFF444444,
                        BA.getEnumFromString(Paint.Align.class, "CENTER"));
            }

            // The label itself is drawn last at the centre x, on the baseline computed above.
            _canvas.DrawText(ba, _num, (float) (
                    (
                            _imagesize / 2
                    )),
                    _p,
                    _mtypface.getObject(),
                    _textsize * ((_num.length() > 3) ? (
                    0.85f) : (1f)
                    ),
                    _tcol,
                    BA.getEnumFromString(Paint.Align.class, "CENTER"));

        } //next

        // The result is only the side effect on blockBitmaps and settings._block_labels; the
        // string is always empty.
        return "";
    }

    /**
     * Language 1 opens a messaging deep link with a VIEW intent. Every other language opens an
     * e-mail chooser whose subject is the app label followed directly by the version code, with no
     * space between them. Any exception from building or starting the intent is logged, and the
     * method returns "".
     */
    public static String sendSuggestion(BA ba) throws Exception
    {
        IntentWrapper _its = new IntentWrapper();

        try
        {
            // Only settings._language decides which route is used; the device locale is not
            // consulted here.
            if (settings._language == 1)
            {
                _its.Initialize(
                        "android.intent.action.VIEW",
                        "tg://resolve?domain=SampleStudio");
            }
            else
            {
                _its.Initialize(
                        "android.intent.action.SENDTO",
                        "mailto:support@studio.example");

                _its.PutExtra(
                        "android.intent.extra.SUBJECT",
                        Common.Application.getLabelName() + BA.NumberToString(Common.Application.getVersionCode()) + " 'Suggestion'");

                _its.PutExtra(
                        "android.intent.extra.TEXT",
                        "Hi, I have some suggestions that I believe would greatly improve " + Common.Application.getLabelName());

                // The chooser lets the user pick a mail app and carries the title "Send E-mail".
                _its.WrapAsIntentChooser("Send E-mail");
            }

            Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _its.getObject());
        }
        catch (Exception e)
        {
            if (ba.processBA == null)
            {
                ba.setLastException(e);
            }
            else
            {
                ba.processBA.setLastException(e);
            }

            Common.LogImpl("36422543", BA.ObjectToString(Common.LastException(ba)), 0);
        }

        return "";
    }

    /**
     * Starts two POST jobs, both named "Get_CountryCode", to two public IP lookup services, and
     * returns at once. Nothing in this module reads the replies or sets settings._countrycode, the
     * value isRestrictedRegion compares with "IR".
     */
    public static String _get_countrycode(BA ba) throws Exception
    {
        httpjob _myipjob = null;
        httpjob _geoipjob = null;
        _myipjob = new httpjob();

        _myipjob._initialize(
                (ba.processBA == null) ? (ba)
                        : (ba.processBA),
                "Get_CountryCode",
                mostCurrent.starterModule.getObject());

        _myipjob._poststring("https://api.myip.com", "");

        _geoipjob = new httpjob();

        _geoipjob._initialize(
                (ba.processBA == null) ? (ba)
                        : (ba.processBA),
                "Get_CountryCode",
                mostCurrent.starterModule.getObject());

        _geoipjob._poststring("https://api.ip.sb/geoip", "");

        return "";
    }

    /**
     * Fills the settings fields that _add_event_server puts in its query, so it has to run before
     * any event is reported.
     */
    public static String _get_device_info(BA ba) throws Exception
    {
        settings._device_id = getDeviceId(ba);
        // Cut to 20 characters; shorter ids are kept whole.
        settings._device_id = (settings._device_id.length() > 20) ? (settings._device_id.substring(0, 20)) : (settings._device_id);

        settings._version_code = Common.Application.getVersionCode();
        settings._sdk_version = Phone.getSdkVersion();
        // Trimming first drops outer spaces instead of turning them into hyphens. Example: " Foo
        // Mobile Net " becomes "Foo-Mobile-Net", then "Foo-Mobile" after the 10-character cut
        // below.
        settings._operator_name = Phone.GetNetworkOperatorName().trim().replace(" ", "-");
        settings._operator_name = (settings._operator_name.length() > 10) ? (settings._operator_name.substring(0, 10)) : (settings._operator_name);

        return "";
    }

    /**
     * Requests start-up values for this app id, version and store, under the same
     * restricted-region and market-check gate as _add_event_server. The reply goes to the job's
     * target under the name "Init_Variable".
     */
    public static String _get_init_variable(BA ba) throws Exception
    {
        httpjob _job = null;

        //Request only in restricted regions or once the market check is over
        if (!isRestrictedRegion(ba) &&
                settings._before_market_checking)
        {
            return "";
        }

        //Request initial variables from server
        _job = new httpjob();
        _job._initialize(
                (ba.processBA != null) ? (ba.processBA) : (ba),
                "Init_Variable",
                mostCurrent.starterModule.getObject());

        String _url = "AppID=" + BA.NumberToString(settings._app_id) + "&AppVer=" + BA.NumberToString(Common.Application.getVersionCode()) + "&AppStoreID=" + BA.NumberToString(settings._market);

        _job._poststring("https://www.studio.example/Game/Report/InitVariable.aspx?" + _url, "");

        if (verboseLogging)
        {
            Common.LogImpl("36094857", _url, 0);
        }

        return "";
    }

    /**
     * Below API 9, a random id is kept in the internal file "__id", created on first use and read
     * back afterwards. From API 9, Build.SERIAL is returned, or the secure android_id setting when
     * the serial reads "unknown" in any letter case. Callers cut the result to 20 characters.
     */
    public static String getDeviceId(BA ba) throws Exception
    {
        Reflection _ref = new Reflection();
        String _result = "";
        // The SDK level is read through reflection on Build.VERSION.SDK_INT rather than
        // Phone.getSdkVersion.
        if ((int) (
                BA.ObjectToNumber(_ref.GetStaticField("android.os.Build$VERSION", "SDK_INT"))) < 9)
        {
            if (Common.File.Exists(Common.File.getDirInternal(), "__id"))
            {
                _result = Common.File.ReadString(Common.File.getDirInternal(), "__id");
            }
            else
            {
                // Rnd excludes its upper bound, so the stored id is a positive int from 0x10000000
                // up to 0x7FFFFFFE.
                int _i = Common.Rnd(0x10000000, 0x7FFFFFFF);
                Common.File.WriteString(Common.File.getDirInternal(), "__id", BA.NumberToString(_i));
                _result = BA.NumberToString(_i);
            }
        }
        else
        {
            // The serial comes back through reflection as an Object and is converted with
            // ObjectToString.
            _result = BA.ObjectToString(_ref.GetStaticField("android.os.Build", "SERIAL"));
            if (_result.toLowerCase().equals("unknown"))
            {
                _result = Phone.GetSettings("android_id");
            }
        }
        return _result;
    }

    public static Object getFileUri(BA ba,
                                    String _dir,
                                    String _filename,
                                    boolean _autoauthority) throws Exception
    {
        JavaObject _jo = null;

        Object result = null;

        if (_autoauthority)
        {
            _jo = new JavaObject();
            JavaObject _jo2 = new JavaObject();
            JavaObject _context = new JavaObject();

            // getUriForFile needs a Context; the process BA is used when there is one.
            _context.InitializeContext((ba.processBA == null) ? (ba) : (ba.processBA));

            _jo.InitializeStatic("android.support.v4.content.FileProvider");

            _jo2.InitializeNewInstance(
                    "java.io.File",
                    new Object[]
                            {
                                    (Object) (_dir),
                                    _filename
                            });

            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths.
            result = (_jo.RunMethod(
                    "getUriForFile",
                    new Object[]
                            {
                                    _context.getObject(),
                                    Common.Application.getPackageName() + ".provider",
                                    _jo2.getObject()
                            }));
        }
        else
        {
            result = (
                    ((_jo = new JavaObject().InitializeStatic("android.net.Uri")).RunMethod(
                            "parse",
                            new Object[]
                                    {
                                            "file://" + Common.File.Combine(_dir, _filename)
                                    })));
        }

        return result;
    }

    /**
     * Builds a radial gradient whose centre is the lighter blue RGB(40, 90, 150), fading to
     * RGB(17, 46, 74) at _radius pixels. The TOP_BOTTOM orientation given at construction has no
     * effect once the type is radial.
     */
    public static GradientDrawable createGradientBackground(BA ba,
                                                            float _radius) throws Exception
    {
        GradientDrawable _gb = new GradientDrawable();

        _gb.Initialize(
                BA.getEnumFromString(android.graphics.drawable.GradientDrawable.Orientation.class, "TOP_BOTTOM"),
                new int[]
                        {
                                Common.Colors.RGB(40, 90, 150),
                                Common.Colors.RGB(17, 46, 74)
                        });

        Reflection _r = new Reflection();
        _r.Target = _gb.getObject();
        // Type 1 is GradientDrawable.RADIAL_GRADIENT. The wrapper exposes no setter, so it is set
        // through reflection, with the value passed as a string plus its type name.
        _r.RunMethod2(
                "setGradientType",
                BA.NumberToString(1), "java.lang.int");

        // The radius is in pixels, and a radial gradient needs it set to render.
        _r.RunMethod2(
                "setGradientRadius",
                BA.NumberToString(_radius), "java.lang.float");

        return _gb;
    }

    /**
     * Converts hue H in degrees, plus saturation S and brightness B (both 0 to 1), into an opaque
     * color.
     */
    public static int _hsb_2_rgb(BA ba,
                                 int H,
                                 float S,
                                 float B) throws Exception
    {
        // The hue wheel is turned 60 degrees by the +60 below, so H = 0 gives yellow, 60 green,
        // 120 cyan, 180 blue, 240 magenta and 300 red. H of 360 or more wraps around.
        int _r = 0;
        int _g = 0;
        int _b = 0;
        int _red = 0;
        // Green starts at 255 because the second and third hue bands never assign it and rely on
        // full green.
        int _green = 255;
        int _blue = 0;
        // Example: H = 30 gives _h2 = 90, the second band, where _h2 becomes 30 and red = 255 * (1
        // - 0.5) = 127, so (127, 255, 0) before brightness.
        int _h2 = (H + 60) % 360;

        // _h2 = 60 falls into this first band, so H = 0 gives full red and full green.
        if (_h2 <= 60)
        {
            //R(R = 255)
            _red = 255;
            //G(G Up)
            _green = (int) (255 * (float) (_h2 / 60d));
        }
        else if (_h2 <= 120)
        {
            // Each later band subtracts its start, so _h2 is a 0 to 60 position within the band.
            _h2 -= 60;
            //R(R Down)
            _red = (int) (255 * (1 - (float) (_h2 / 60d)));
        }
        else if (_h2 <= 180)
        {
            _h2 -= 120;
            //R
            _red = 0;
            //B(B Up)
            _blue = (int) (255 * (float) (_h2 / 60d));
        }
        else if (_h2 <= 240)
        {
            _h2 -= 180;
            //G(G Down)
            _green = (int) (255 * (1 - (float) (_h2 / 60d)));
            //R
            _red = 0;
            //B(B = 255)
            _blue = 255;
        }
        else if (_h2 <= 300)
        {
            _h2 -= 240;
            //R(R Up)
            _red = (int) (255 * (float) (_h2 / 60d));
            //G
            _green = 0;
            //B(B = 255)
            _blue = 255;
        }
        else
        {
            // The last band, H from 241 to 299, fades blue from 255 back to 0 toward pure red.
            _h2 -= 300;
            //R(R = 255)
            _red = 255;
            //B(B Down)
            _blue = (int) (255 * (1 - (float) (_h2 / 60d)));
            _green = 0;
        }

        //Apply brightness
        _r = (int) (
                _red * B);

        // Channels are scaled by B before the saturation blend, so all three are at most B * 255,
        // the gray level they are blended toward.
        _g = (int) (
                _green * B);

        _b = (int) (
                _blue * B);

        // Each channel is pulled toward _max, the gray at this brightness, by (c - max) * S + max.
        // With H = 0, S = 0.7 and B = 0.8, max is 204. Red and green stay 204, and blue becomes
        // (0 - 204) * 0.7 + 204 = 61. S = 0 gives plain gray.
        int _max = (int) (B * 255);

        //Blend toward gray by saturation
        return Common.Colors.RGB((int) ((_r - _max) * S + _max), (int) ((_g - _max) * S + _max), (int) ((_b - _max) * S + _max));

    }

    /**
     * Opens a server socket on port 0, any free port, only to read the device's addresses; no
     * remote host is contacted. The result is false when the only address is loopback, or when
     * mobile data is not CONNECTED and Wi-Fi has no address. Any exception also gives false, and
     * the socket is closed in every case.
     */
    public static boolean hasRealNetwork(BA ba) throws Exception
    {
        boolean result = false;
        SocketWrapper.ServerSocketWrapper _ss = new SocketWrapper.ServerSocketWrapper();

        try
        {
            // An empty third argument gives the socket no event prefix, so it raises no events; it
            // exists only for the address queries.
            _ss.Initialize(ba.processBA == null ? ba : ba.processBA, 0, "");

            //No network address at all
            if (_ss.GetMyIP().equals("127.0.0.1"))
            {
                result = false;
            }
            else if (
                    //Neither mobile data nor Wi-Fi connected
                    ((Common.Not(Phone.GetDataState().equalsIgnoreCase("CONNECTED")) && _ss.GetMyWifiIP().equals("127.0.0.1")))
            )
                //No Internet
            {
                result = false;

                //Internet
            }
            else
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            if (ba.processBA == null)
            {
                ba.setLastException(e);
            }
            else
            {
                ba.processBA.setLastException(e);
            }

            result = false;
        }
        finally
        {
            // Close runs after both the normal and the exception path, so the port is always
            // released.
            _ss.Close();
        }

        return result;
    }

    public static boolean isRestrictedRegion(BA ba) throws Exception
    {
        // Example: store code 11 with country "DE" gives false, while store code 2, or any store
        // with country "IR", gives true. The country comparison is case-sensitive.
        return (settings._market < 8) ||
                (settings._countrycode.equals("IR"));
    }

    /**
     * True when the device's locale is Persian, which selects the second text set.
     */
    public static boolean _is_persian_locale(BA ba) throws Exception
    {
        // getLocales exists from API 24 on, and only the first locale in the list is checked.
        return ba.context.getResources().getConfiguration().getLocales().get(0).getLanguage().equals("fa");
    }

    /**
     * True when the screen is too short for the more-games title: the 24%x banner strip at the
     * bottom would then reach into the pause form, which is 105%x tall and centred vertically.
     */
    public static boolean _istitlehidden(BA ba) throws Exception
    {
        // The strip top is 100%y - 24%x, and the centred form's bottom is (100%y + 105%x) / 2. On
        // 1080x1920 these are 1660.8 and 1527, so the title shows. On 1080x1600 they are 1340.8
        // and 1367, so it is hidden.
        return Common.PerYToCurrent(100f, ba) - Common.PerXToCurrent(24f, ba) <
                (Common.PerYToCurrent(100f, ba) + Common.PerXToCurrent(105f, ba)) / 2;
    }

    /**
     * Cuts an asset image into frames _widthonly pixels wide, each at the full image height, and
     * returns them left to right.
     */
    public static CanvasWrapper.BitmapWrapper[] splitBitmap(BA ba,
                                                            String _filename,
                                                            int _widthonly) throws Exception
    {
        CanvasWrapper.BitmapWrapper _bm = new CanvasWrapper.BitmapWrapper();
        _bm = Common.LoadBitmap(Common.File.getDirAssets(), _filename);

        // The int cast drops a partial frame: a 500px image cut into 128px frames gives 3 frames
        // covering 0 to 384, and the last 116 columns are unused.
        int _itemcount = (int) ((double) _bm.getWidth() / _widthonly);

        int _imgheight = _bm.getHeight();
        //split to an array of bitmaps
        CanvasWrapper.BitmapWrapper[] _bitmaparray = new CanvasWrapper.BitmapWrapper[_itemcount];
        // Every slot gets a wrapper before any is initialized, so a frame can be drawn into its
        // own wrapper below.
        for (int i = 0; i < _bitmaparray.length; i++)
        {
            _bitmaparray[i] = new CanvasWrapper.BitmapWrapper();
        }

        for (int i = 0; i < _itemcount; i++)
        {
            CanvasWrapper _canvas = new CanvasWrapper();
            _bitmaparray[i].InitializeMutable(_widthonly, _imgheight);
            _canvas.Initialize2(_bitmaparray[i].getObject());
            CanvasWrapper.RectWrapper _rect = new CanvasWrapper.RectWrapper();
            CanvasWrapper.RectWrapper _rect2 = new CanvasWrapper.RectWrapper();
            // The source rectangle moves right by one frame width per i, and the destination is
            // always the whole new bitmap.
            _rect.Initialize(i * _widthonly, 0, i * _widthonly + _widthonly, _imgheight);
            _rect2.Initialize(0, 0, _widthonly, _imgheight);
            _canvas.DrawBitmap(_bm.getObject(), _rect.getObject(), _rect2.getObject());
        } //Next

        return _bitmaparray;
    }

    /**
     * _pagetype 0 opens the app's page, 1 its review page and 2 the developer's page; store 11
     * treats 0 and 1 alike. Any exception shows settings._texts[27] and then tries a web page.
     */
    public static String openStorePage(BA ba,
                                       int _storeversion,
                                       String _packagename,
                                       int _pagetype) throws Exception
    {
        // Page types outside 0 to 2 open nothing for stores 1 to 5. Store codes not in the switch
        // open nothing and raise no exception, so no web fallback happens either.
        IntentWrapper _its = new IntentWrapper();
        String _strurl = "";

        JavaObject _jo = null;

        try
        {
            // OpenBrowser just builds a VIEW intent for the given URI, so it carries each store's
            // own scheme as well as web links.
            Phone.PhoneIntents _pi = new Phone.PhoneIntents();

            switch (_storeversion)
            {
                case 11:
                {
                    //Google Play Store
                    _strurl = (_pagetype == 0 || _pagetype == 1) ? (
                    "market://details?id=" + _packagename
                    ) : ("");

                    //Open Play Store app
                    _its.Initialize(
                            "android.intent.action.VIEW",
                            (_pagetype == 2) ? (
                                    "market://search?q=pub:SampleStudio") : (_strurl)
                    );

                    _jo = new JavaObject();
                    _jo.setObject(_its.getObject());
                    // setPackage limits the intent to that store app, so other handlers of the
                    // market scheme are never offered. If the app is missing, starting the intent
                    // fails and the catch block below runs.
                    _jo.RunMethod(
                            "setPackage",
                            new Object[]
                                    {
                                            (Object) ("com.android.vending")
                                    });

                    Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _its.getObject());
                    break;
                }

                case 1:
                {
                    // The three ifs are independent, so exactly one of them fires for page types 0
                    // to 2.
                    if (_pagetype == 0)
                    {
                        //Trying to open Bazaar App if is installed
                        _its = new IntentWrapper();

                        _its.Initialize("android.intent.action.VIEW",
                                "bazaar://details?id=" + _packagename);

                        _jo = new JavaObject();
                        _jo.setObject(_its.getObject());
                        _jo.RunMethod(
                                "setPackage",
                                new Object[]
                                        {
                                                (Object) ("com.farsitel.bazaar")
                                        });

                        Common.StartActivity((ba.processBA == null ? ba : ba.processBA), _its.getObject());
                    }

                    if (_pagetype == 1)
                    {
                        //Assigning Review On BAzaar
                        _its = new IntentWrapper();

                        // The review page uses an EDIT action and no setPackage, unlike the
                        // details page above.
                        _its.Initialize("android.intent.action.EDIT", "bazaar://details?id=" + _packagename);

                        Common.StartActivity((ba.processBA == null ? ba : ba.processBA), _its.getObject());
                    }

                    if (_pagetype == 2)
                    {
                        Common.StartActivity((ba.processBA == null ? ba : ba.processBA), _pi.OpenBrowser("bazaar://collection?slug=by_author&aid=YOUR_DEVELOPER_ID"));
                    }

                    break;
                }

                case 2:
                {
                    //Myket Store
                    if (_pagetype == 0)
                    {
                        // settings._enabled picks the plain details link; otherwise an
                        // intent-style link with a comment scheme is sent.
                        if (settings._enabled)
                        {
                            Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("myket://details?id=" + _packagename));
                        }
                        else
                        {
                            Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("myket://download/#Intent;scheme=comment;package=" + _packagename + ";end"));
                        }
                    }

                    if (_pagetype == 1)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("myket://comment/#Intent;scheme=comment;package=" + _packagename + ";end"));
                    }

                    if (_pagetype == 2)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("myket://developer/" + _packagename));
                    }

                    break;
                }

                case 3:
                {
                    if (_pagetype == 0)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("jhoobin://search?q=" + _packagename));
                    }

                    if (_pagetype == 1)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("jhoobin://comment?q=" + _packagename));
                    }

                    if (_pagetype == 2)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("jhoobin://collection?type=GAME&id=YOUR_COLLECTION_ID"));
                    }

                    break;
                }

                case 4:
                {
                    //App details
                    if (_pagetype == 0)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser(
                                "iranapps://app/" + _packagename
                        ));
                    }

                    //App Comment 5 Star
                    if (_pagetype == 1)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("iranapps://app/" + _packagename + "?a=comment&r=5"));
                    }

                    //Developer page
                    if (_pagetype == 2)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("iranapps://user/SampleStudio"));
                    }

                    break;
                }

                case 5:
                {
                    //Iranian CanDo Store
                    if (_pagetype == 0)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("cando://appdetails?id=" + _packagename));
                    }

                    if (_pagetype == 1)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("cando://reviews?id=" + _packagename));
                    }

                    if (_pagetype == 2)
                    {
                        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("cando://publisher?id=YOUR_PUBLISHER_ID"));
                    }

                    break;
                }

                // Store codes 8 and 6 ignore _pagetype and open the same page for every value.
                case 8:
                {
                    //Amazon
                    Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _pi.OpenBrowser("amzn://apps/android?p=" + _packagename));
                    break;
                }

                case 6:
                {
                    //Avval Store
                    Common.StartActivity((ba.processBA == null ? ba : ba.processBA), _pi.OpenBrowser("market://rate?id=" + _packagename));
                    break;
                }
            }

        }
        catch (Exception e)
        {
            if (ba.processBA == null)
            {
                ba.setLastException(e);
            }
            else
            {
                ba.processBA.setLastException(e);
            }

            //try openning web sites
            Common.ToastMessageShow(BA.ObjectToCharSequence(settings._texts[27]), true);

            // Once the market check is over, every store except code 11 falls back to store code
            // 1's web page. Example: store 2 failing after the check opens the code 1 site, not
            // its own.
            if (_storeversion != 11 && !settings._before_market_checking)
            {
                _storeversion = 1;
            }

            // Only the stores listed here have a web fallback; any other code, such as 6 during
            // the market check, gets only the toast. A failure in this second StartActivity is not
            // caught here and reaches the caller.
            switch (_storeversion)
            {
                case 11:
                {
                    //Google Play Store
                    Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), Phone.PhoneIntents.OpenBrowser("https://play.google.com/store/apps/details?id=" + _packagename));
                    break;
                }

                case 4:
                {
                    //Iranapps
                    Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), Phone.PhoneIntents.OpenBrowser("https://iranapps.ir/app/" + _packagename));
                    break;
                }

                case 8:
                {
                    //Amazon
                    Common.StartActivity(
                            (ba.processBA == null) ? (ba)
                                    : (ba.processBA), Phone.PhoneIntents.OpenBrowser("https://www.amazon.com/gp/mas/dl/android?p=" + _packagename));

                    break;
                }

                case 2:
                {
                    //Myket
                    Common.StartActivity((ba.processBA == null) ? (ba)
                            : (ba.processBA), Phone.PhoneIntents.OpenBrowser("https://www.myket.ir/app/" + _packagename));

                    break;
                }

                case 3:
                {
                    //Charkhoneh
                    Common.StartActivity((ba.processBA == null) ? (ba)
                            : (ba.processBA), Phone.PhoneIntents.OpenBrowser("https://www.charkhoneh.com/content/YOUR_CONTENT_ID"));

                    break;
                }

                // Codes 1 and 5 share a single web page.
                case 1:
                case 5:
                {
                    Common.StartActivity((ba.processBA == null) ? (ba)
                            : (ba.processBA), Phone.PhoneIntents.OpenBrowser("https://cafebazaar.ir/app/" + _packagename));
                    break;
                }
            }

        }

        return "";
    }

    /**
     * Must run before any other method here, since nearly all of them read settings or
     * blockBitmaps. It replaces settings with a new variables object and resets the flags.
     */
    public static String _process_globals() throws Exception
    {
        settings = new variables();
        verboseLogging = false;
        _close_main_module = false;
        _kill_starter_service = false;
        //blocks bitmap
        blockBitmaps = new CanvasWrapper.BitmapWrapper[21];

        // The wrappers are created empty; only _create_bmpblocks later gives slots 1 to 20 pixels.
        for (byte i2 = 0; i2 < blockBitmaps.length; i2++)
        {
            blockBitmaps[i2] = new CanvasWrapper.BitmapWrapper();
        }

        return "";
    }

    /**
     * Draws the activity's whole root view into a new bitmap the size of the activity and returns
     * it. It must run after layout, because a zero width or height makes bitmap creation fail.
     */
    public static CanvasWrapper.BitmapWrapper captureScreen(BA ba,
                                                            ActivityWrapper _activity) throws Exception
    {
        CanvasWrapper.BitmapWrapper _b = new CanvasWrapper.BitmapWrapper();

        _b.InitializeMutable(_activity.getWidth(), _activity.getHeight());

        CanvasWrapper _c = new CanvasWrapper();

        _c.Initialize2(_b.getObject());

        Reflection _r2 = new Reflection();
        Reflection _r = new Reflection();

        //Root view group of the activity
        _r.Target = _r.GetActivityBA((ba.processBA == null) ? (ba) : (ba.processBA));

        // "vg" is read by name from the activity's BA object, so this depends on that field's name
        // in the runtime.
        _r.Target = _r.GetField("vg");

        //Underlying android Canvas
        _r2.Target = _c;

        // The Android Canvas is read from the wrapper's "canvas" field, so the draw call below
        // paints into the bitmap _b.
        _r2.Target = _r2.GetField("canvas");

        //Draw the root view onto the bitmap
        _r.RunMethod4(
                "draw",
                new Object[]
                        {
                                _r2.Target
                        },
                new String[]
                        {
                                "android.graphics.Canvas"
                        });

        return _b;
    }

    /**
     * Sends a one-line summary of a stack trace, with device and app fields, to the crash
     * endpoint. If anything throws while building or posting it, the exception is logged and the
     * application exits.
     */
    public static String sendCrashLog(BA ba,
                                      String _stacktrace) throws Exception
    {
        httpjob _job = null;

        Common.LogImpl("36619137", "Sending Crash StackTrace", 0);

        try
        {
            //Split the stack trace by NewLine(Chr(10))
            String[] _st = Regex.Split((BA.ObjectToString(Common.Chr(10))), _stacktrace);

            //First line, plus the first line from the app's own package
            String _stkcus = _st[0].trim();
            for (int i = 1; i < _st.length; i++)
            {
                // Frame lines begin with whitespace and "at", so a frame in the app's package
                // matches at an index above 0. Example: the first line
                // "java.lang.NullPointerException: x" and a frame "\tat <app
                // package>.game._tick(game.java:120)" join as "...: x__at <app
                // package>.game._tick(...)".
                if (_st[i].lastIndexOf(
                        Common.Application.getPackageName()) > 0)
                {
                    _stkcus += "__" + _st[i].trim();
                    break;
                }
            } //Next

            _job = new httpjob();
            _job._initialize(
                    (ba.processBA == null) ? (ba)
                            : (ba.processBA),
                    "SendCrash",
                    mostCurrent.starterModule.getObject());

            //Limit DeviceID to 20 and DeviceModel to 30 characters
            String _devid = getDeviceId(ba);

            // The id is cut to 20 characters to match the one _get_device_info stores.
            _devid = ((_devid).length() > 20) ? ((_devid).substring(0, 20)) : (_devid);

            String _devmodel = Phone.getManufacturer() + "-" + Phone.getModel();

            String _uid = "ID=" + //Device ID
                    _devid + "&DM=" + //Device Model
                    (((_devmodel).length() > 30) ? ((_devmodel).substring(0, 30))
                    : (_devmodel)) + "&AI=" + BA.NumberToString(settings._app_id) + "&VC=" + BA.NumberToString(Common.Application.getVersionCode()) + "&AV=" + BA.NumberToString(Phone.getSdkVersion()) + "&AS=" + BA.NumberToString(settings._market) + "&ST=" + _stkcus;

            // Spaces in every field become '-', so "at com..." in the trace is sent as
            // "at-com...".
            _uid = _uid.replace(" ", "-");
            // Double quotes become '!' throughout the query string.
            _uid = _uid.replace("\"", "!");
            Common.LogImpl("36619165", "Crash Details: " + _uid, 0);
            _job._poststring("https://www.studio.example/Android/CrashLog/getdata.aspx?" + _uid, "");
        }
        catch (Exception e)
        {
            if (ba.processBA == null)
            {
                ba.setLastException(e);
            }
            else
            {
                ba.processBA.setLastException(e);
            }

            Common.LogImpl("36619168", BA.ObjectToString(Common.LastException(ba)), 0);
            // ExitApplication ends the process, so a crash that cannot be reported still ends the
            // app rather than returning.
            Common.ExitApplication();
        }

        return "";
    }

    /**
     * Opens a text share chooser with settings._texts[36], a line feed and a store link, then
     * reports event -13 with _extrasource. The event is sent as soon as the chooser starts,
     * whether or not the user shares.
     */
    public static String _share_application(BA ba,
                                            int _extrasource) throws Exception
    {
        IntentWrapper _a = new IntentWrapper();

        //Get ShareUrl
        String _sharelink = "";
        // Outside store code 11, once the market check is over, the code becomes 1, which reaches
        // the default link. During the check, codes 2, 3, 4 and 6 get their own links and all
        // others take the default.
        switch (
                (settings._market != 11) && (!settings._before_market_checking) ? (1
                ) : (settings._market))
        {
            case 11:
            {
                //Play Store
                _sharelink = "https://play.google.com/store/apps/details?id=" + Common.Application.getPackageName();
                break;
            }

            case 4:
            {
                //Iranapps
                _sharelink = "https://iranapps.ir/app/" + Common.Application.getPackageName();
                break;
            }

            case 6:
            {
                //Avval Store
                _sharelink = "https://www.avvalmarket.ir/frontpage/apps/" + Common.Application.getPackageName();
                break;
            }

            case 2:
            {
                //Myket Store
                _sharelink = "https://myket.ir/app/" + Common.Application.getPackageName();
                break;
            }

            case 3:
            {
                //Charkhoneh Store
                _sharelink = "https://www.charkhoneh.com/content/YOUR_CONTENT_ID";
                break;
            }

            default:
            {
                //Cafe Bazzar Store
                _sharelink = "https://cafebazaar.ir/app/" + Common.Application.getPackageName();
                break;
            }
        }

        _a = new IntentWrapper();
        _a.Initialize("android.intent.action.SEND", "");
        _a.SetType("text/plain");
        _a.PutExtra(
                "android.intent.extra.TEXT",
                settings._texts[36] + BA.ObjectToString(Common.Chr(10)) + _sharelink
        );

        // settings._texts[16] is the chooser title.
        _a.WrapAsIntentChooser(settings._texts[16]);

        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _a.getObject());

        //Track Share event
        _add_event_server(ba, -13, _extrasource);
        return "";
    }

    /**
     * Saves a screenshot of the activity as a PNG and shares it with a score message and a game
     * link, then reports event -12 with the score cast to int. The image is always written as
     * "base.png", so each share overwrites the previous file.
     */
    public static String _share_screen(BA ba,
                                       ActivityWrapper _activity,
                                       long _score) throws Exception
    {
        String _tempdirpath = "";
        CanvasWrapper.BitmapWrapper bm = new CanvasWrapper.BitmapWrapper();
        String _pngname = "";

        File.OutputStreamWrapper out = null;

        IntentWrapper _i2 = new IntentWrapper();

        String gamelink = "";

        ContentResolverWrapper.UriWrapper _fileuri = new ContentResolverWrapper.UriWrapper();

        RuntimePermissions runtimePermissions = new RuntimePermissions();

        //Android 7.0 and up, or no writable external storage, shares through the FileProvider
        boolean _autoauthority = !(Phone.getSdkVersion() < 24 && Common.File.getExternalWritable());

        if (_autoauthority)
        {
            _tempdirpath = Common.File.Combine(Common.File.getDirInternal(), "shared");
            // An empty directory with a full path creates the "shared" folder under internal
            // storage if it is missing.
            File.MakeDir("", _tempdirpath);
        }
        else
        {
            // GetSafeDirDefaultExternal gives the app's own external folder, which needs no
            // storage permission.
            _tempdirpath = runtimePermissions.GetSafeDirDefaultExternal("shared");
        }

        //Capture Root View
        bm = captureScreen(ba, _activity);

        //Save Root View as PNG
        _pngname = "base.png";

        out = new File.OutputStreamWrapper();

        // The false flag truncates any earlier "base.png" instead of appending to it.
        out = Common.File.OpenOutput(_tempdirpath, _pngname, false);

        try
        {
            bm.WriteToStream(out.getObject(), (int) 100, BA.getEnumFromString(Bitmap.CompressFormat.class, ("PNG")));
        }
        finally
        {
            // The stream is closed even if PNG compression throws; that exception still reaches
            // the caller.
            out.Close();
        }

        //Share
        _i2 = new IntentWrapper();
        _i2.Initialize("android.intent.action.SEND", "");
        _i2.SetType("image/text/plain");

        String _shareshtml = "";

        String _shareehtml = "";

        _shareshtml = settings._texts[24];
        _shareehtml = settings._texts[25];

        gamelink = settings._market == 11 ?
                "https://studio.example/game/mergebox2.html" :
                "https://studio.example/game/mergebox.html";

        if (settings._market == 4 && settings._before_market_checking)
        {
            gamelink = "https://studio.example/game/mergebox3.html";
        }

        // The message is settings._texts[24], the score with no decimals, settings._texts[25], a
        // line feed and the game link.
        _i2.PutExtra(
                "android.intent.extra.TEXT",
                _shareshtml + Common.NumberFormat(_score, 0, 0) +
                        _shareehtml + BA.ObjectToString(Common.Chr(10)) + gamelink);

        _fileuri = new ContentResolverWrapper.UriWrapper();

        // getFileUri must get the same _autoauthority choice used for the folder above, or the
        // provider path and the URI type would not match.
        _fileuri.setObject((Uri) getFileUri(ba, _tempdirpath, _pngname, _autoauthority));

        _i2.PutExtra(
                "android.intent.extra.STREAM",
                _fileuri.getObject());

        // settings._texts[26] is the chooser title.
        _i2.WrapAsIntentChooser(settings._texts[26]);

        Common.StartActivity((ba.processBA == null) ? (ba) : (ba.processBA), _i2.getObject());

        //Track Share event
        _add_event_server(ba, -12, (int) _score);

        return "";
    }
}
