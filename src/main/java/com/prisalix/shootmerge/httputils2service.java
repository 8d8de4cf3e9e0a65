/*
 * Runs each job's POST on a shared cached thread pool and records the outcome on the job. It then
 * posts a callback to the main-thread handler, which calls the target's JobDone sub with the job.
 * Success is set only for status codes below 400. Error statuses and caught exceptions leave
 * Success false and fill ErrorMessage instead.
 */
package com.prisalix.shootmerge;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the jobs' requests off the main thread and hands each finished job to its target's
 * JobDone sub on the main thread.
 */
public class httputils2service {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static String _submitjob(final httpjob _job, final String _link, final byte[] _data) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection _connection = (HttpURLConnection) new URL(_link).openConnection();
                    _connection.setRequestMethod("POST");
                    _connection.setDoOutput(true);
                    _connection.setConnectTimeout(30000);
                    _connection.setReadTimeout(30000);
                    _connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream _out = _connection.getOutputStream();
                    _out.write(_data);
                    _out.close();
                    int _code = _connection.getResponseCode();
                    // For codes of 400 and above the error stream is read, and it may be null; a
                    // null stream gives an empty body. A 404 with no body, for example, gives
                    // ErrorMessage "HTTP 404", then the reason phrase, then a trailing space.
                    InputStream _in = _code < 400 ? _connection.getInputStream() : _connection.getErrorStream();
                    String _text = _in == null ? "" : new String(_in.readAllBytes(), StandardCharsets.UTF_8);
                    if (_code < 400) {
                        _job._response = _text;
                        _job.Success = true;
                    } else {
                        _job.ErrorMessage = "HTTP " + _code + " " + _connection.getResponseMessage() + " " + _text;
                    }
                } catch (Exception e) {
                    _job.ErrorMessage = e.toString();
                }
                // The callback is posted after a success, an error status or a caught exception
                // alike. The target therefore gets one JobDone per submitted job in each of those
                // cases, timeouts included.
                BA.handler.post(new Runnable() {
                    public void run() {
                        _jobdone(_job);
                    }
                });
            }
        });
        return "";
    }

    private static void _jobdone(httpjob _job) {
        try {
            Common.CallSubNew2(_job.ba, _job._target, "JobDone", _job);
        } catch (Exception e) {
            BA.handleUncaught(e);
        }
    }
}
