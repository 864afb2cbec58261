/*
 * Gets a user's profile image as a Base64 string and hands it to a callback. A copy stored through
 * RealmController is used when possible, and otherwise the image is downloaded through
 * NetworkAPIManager. Both lookups follow the same path: a null check of the inputs, a cache read,
 * then a Volley request whose success and error listeners each end in one listener call.
 * getUserImage trusts its cached copy for only a day and writes fresh downloads back to the cache.
 * getUserImageForFcm uses any cached copy whatever its age and does not store what it downloads.
 * On a cache hit the listener runs before the method returns; after a download it runs later, from
 * the Volley callbacks.
 */
package com.sdk.managers;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sdk.datamodel.networkObjects.userImages.resp.DownloadImageResp;
import com.sdk.datamodel.networkObjects.userImages.resp.ImageResp;
import com.sdk.datamodel.realmObjects.UserImage;

public class ImageManager {

    private static final String TAG = "ImageManager";
    /**
     * Cache lifetime in seconds (24 hours). getUserImage compares it with the current time divided
     * by 1000, so cached timestamps are expected in seconds.
     */
    private static final int TIME_TO_RELOAD_CASH = 60 * 60 * 24;

    /**
     * Callback shared by both lookups; each path below ends in one of its two methods. A null
     * listener is allowed, and the call is then skipped.
     */
    public static interface ImageUserListener {

        public void onImageReceived(String image64);

        public void onFail();
    }

    /**
     * The email and the token must both be non-null, or the listener fails at once without
     * touching the cache or the network. A cached image is returned whatever its age.
     */
    public static void getUserImageForFcm(final String userMail, String fcmTocken, final ImageUserListener listener) {
        if (userMail != null && fcmTocken != null) {
            UserImage userImage = RealmController.getInstance().getImage(userMail);
            if (userImage != null) {
                if (listener != null) {
                    listener.onImageReceived(userImage.getImage64encoded());
                }
            } else {
                // user dont have image, try to download
                NetworkAPIManager.getInstance().downloadForFCM(userMail, fcmTocken,
                        new Response.Listener<DownloadImageResp>() {
                            @Override
                            public void onResponse(DownloadImageResp response) {

                                // Success needs both a zero error code and a data object; anything
                                // else is logged and reported through onFail. The downloaded image
                                // goes to the listener but is not cached, so the next call
                                // downloads it again.
                                if (response.getErrorCode() == 0 && response.getData() != null) {
                                    // Any exception thrown while reading the response becomes
                                    // onFail instead of escaping the Volley callback.
                                    try {
                                        ImageResp userImageResp = response.getData();
                                        if (userImageResp.getImg64() != null) {
                                            if (listener != null) {
                                                listener.onImageReceived(userImageResp.getImg64());
                                            }
                                        } else {
                                            LoggerManager.getInstance().writeDebugDataToLog(TAG, userMail + " ,downloadImage fail because userImageResp is null");
                                            if (listener != null) {
                                                listener.onFail();
                                            }
                                        }
                                    } catch (Exception e) {
                                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "Exception: downloadImage fail, " + e.getMessage());
                                        if (listener != null) {
                                            listener.onFail();
                                        }
                                    }
                                } else {
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG, userMail + " ,downloadImage fail because response data is null");
                                    if (listener != null) {
                                        listener.onFail();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Transport-level failure. A null error is logged as the text NULL
                                // so that the message is still written.
                                LoggerManager.getInstance().writeDebugDataToLog(TAG, userMail + " doesn't have image , error code is " + (error == null ? "NULL " : error.getMessage()));
                                if (listener != null) {
                                    listener.onFail();
                                }
                            }
                        });
            }
        } else {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "downloadImage fail because user email or fcm  token is null");
            if (listener != null) {
                listener.onFail();
            }
        }
    }

    /**
     * Rejects a null user, then serves the cached image if it is younger than TIME_TO_RELOAD_CASH,
     * and otherwise downloads the image and refreshes the cache. isForFollowingRequest only flows
     * through to NetworkAPIManager.downloadImage.
     */
    public static void getUserImage(final String user, boolean isForFollowingRequest, final ImageUserListener listener) {
        if (user == null) {
            LoggerManager.getInstance().writeDebugDataToLog(TAG, "downloadImage fail because user email is null");
            if (listener != null) {
                listener.onFail();
            }
        } else {
            UserImage userImage = RealmController.getInstance().getImage(user);
            // Example: an entry stored at 1,000 s, read at 87,000 s, is 86,000 s old, which is
            // under 86,400, so the cache is used. Read at 87,500 s it is 86,500 s old and a
            // download starts. A missing entry also downloads.
            if (userImage != null && (((System.currentTimeMillis() / 1000) - userImage.getTimeStampLastUpdate()) < TIME_TO_RELOAD_CASH)) {
                if (listener != null) {
                    listener.onImageReceived(userImage.getImage64encoded());
                }
            } else {
                NetworkAPIManager.getInstance().downloadImage(user, 0L, isForFollowingRequest,
                        new Response.Listener<DownloadImageResp>() {
                            @Override
                            public void onResponse(DownloadImageResp response) {
                                if (response.getErrorCode() == 0 && response.getData() != null) {
                                    try {
                                        final ImageResp userImageResp = response.getData();
                                        if (userImageResp.getImg64() != null) {
                                            // The cache is written before the listener runs, so a
                                            // lookup made from inside onImageReceived already sees
                                            // the new image. The server's modified value is stored
                                            // with it.
                                            RealmController.getInstance().addImage(userImageResp.getImg64(), userImageResp.getModified(), user);
                                            if (listener != null) {
                                                listener.onImageReceived(userImageResp.getImg64());
                                            }
                                        } else {
                                            LoggerManager.getInstance().writeDebugDataToLog(TAG, "downloadImage fail because response data is null");
                                            if (listener != null) {
                                                listener.onFail();
                                            }
                                        }
                                    } catch (Exception e) {
                                        LoggerManager.getInstance().writeDebugDataToLog(TAG, "IOException: downloadImage fail, " + e.getMessage());
                                        if (listener != null) {
                                            listener.onFail();
                                        }
                                    }
                                } else {
                                    // Covers a non-zero error code, or a zero code with no data;
                                    // the logged code tells the two apart.
                                    LoggerManager.getInstance().writeDebugDataToLog(TAG, user + " doesn't have image , error code is " + response.getErrorCode());
                                    if (listener != null) {
                                        listener.onFail();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LoggerManager.getInstance().writeDebugDataToLog(TAG, user + " doesn't have image, error is " + (error == null ? "NULL " : error.getMessage()));
                                if (listener != null) {
                                    listener.onFail();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Removes the cached entry, so the next getUserImage or getUserImageForFcm call downloads the
     * image again.
     */
    public static void deleteUserPicFromCash(String user) {
        LoggerManager.getInstance().writeDebugDataToLog(TAG, "delete image for  " + user);
        RealmController.getInstance().deleteImage(user);
    }
}
