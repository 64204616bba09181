/*
 * Posts editor-wide notifications on the EditorContext channel of ObservingService so observers
 * can toggle interaction, stop playback or react to a deleted decoration. Every method is static
 * synchronized on the class, so posts from different threads run one at a time. Only decoDeleted
 * carries a payload; the rest send null.
 */
package com.jalvomex.vidmakeditor.trump.editor;

import com.syletia.vimoutil.observe.ObservingService;

public class EditorNotiHelper {

    // Notification Name
    public final static String EDITOR_CONTEXT = "EditorContext";
    public final static String NOTI_ENABLE_INTERACTION = "NotiEnableInteraction";
    public final static String NOTI_DISABLE_INTERACTION = "NotiDisableInteraction";
    public final static String NOTI_STOP_PLAYBACK = "NotiStopPlayback";
    public final static String NOTI_DECO_DELETED = "NotiDecoDeleted";

    public synchronized static void enableInteraction(){
        ObservingService.postNotification(EDITOR_CONTEXT, NOTI_ENABLE_INTERACTION, null);
    }

    public synchronized static void disableInteraction(){

        ObservingService.postNotification(EDITOR_CONTEXT, NOTI_DISABLE_INTERACTION, null);
    }

    public synchronized static void stopPlayback(){
        ObservingService.postNotification(EDITOR_CONTEXT, NOTI_STOP_PLAYBACK, null);
    }

    public synchronized static void decoDeleted(Object obj){
        ObservingService.postNotification(EDITOR_CONTEXT, NOTI_DECO_DELETED, obj);
    }

    /**
     * The key is ignored, so this behaves exactly like the no-argument form.
     */
    public synchronized static void enableInteraction(String key){
        enableInteraction();
    }

    public synchronized static void disableInteraction(String key){
        disableInteraction();
    }

}
