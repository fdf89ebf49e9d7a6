/*
 * Shows and updates a single recording notification with Save, Pause or Resume, and Cancel
 * buttons, each of which sends a broadcast with its own action string. showNotification registers
 * the channel, builds the notification and posts it under a fixed id. It also stores the title and
 * text so that updateNotification can post it again with only the pause state changed.
 * cancelNotification only acts after showNotification has run at least once.
 */
package sydevia.irecorder.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;

public class MemoNotificationManager {
    private Context context=null;
    private NotificationManagerCompat notificationManager=null;
    private String channelID="MemoChannel";
    private String channelName="MemoNotif";
    /**
     * Because the id is fixed, each post replaces the same notification instead of adding another.
     * The id is also put into every action broadcast as notificationId.
     */
    private int notificationId=8080;
    private String title=null;
    private String contentText=null;

    public MemoNotificationManager(Context context) {
        this.context = context;
    }

    /**
     * Channels exist only from API 26. Creating a channel whose id already exists updates that
     * channel instead of adding a second one, so calling this on every show does not pile up
     * channels.
     */
    private void registerNotificationChannel(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel notificationChannel = new NotificationChannel(this.channelID,this.channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("This is I-Recorder Notification");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The request codes 0, 1, 2 and 10 keep each button's PendingIntent separate. Pause and Resume
     * share code 1 but differ by action. With flags 0, a matching PendingIntent that already
     * exists is reused with its original extras.
     */
    private PendingIntent getNotificationAction(int requesCode,String action){
        Intent intent=new Intent();
        intent.setAction(action);
        intent.putExtra("notificationId",notificationId);
        return PendingIntent.getBroadcast(context,requesCode,intent,0);
    }

    /**
     * An isPaused of 0 means recording is running, so the middle button offers Pause. Any other
     * value offers Resume.
     */
    public void showNotification(String title, String contentText,byte isPaused) {
        this.title=title;
        this.contentText=contentText;
        this.registerNotificationChannel();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the notification body sends this broadcast and does not open an activity
        // directly.
        PendingIntent pendingIntent = getNotificationAction(10,"i.recorder.activity.launcher");

        PendingIntent saveFileAction=this.getNotificationAction(0,"i.recorder.save.recording");

        PendingIntent pauseResumeAction=null;
        if(isPaused==0){
            pauseResumeAction=this.getNotificationAction(1,"i.recorder.pause.recording");
        }else {
            pauseResumeAction=this.getNotificationAction(1,"i.recorder.resume.recording");
        }
        PendingIntent cancelRecordAction=this.getNotificationAction(2,"i.recorder.cancel.recording");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .addAction(0,"Save",saveFileAction)
                .addAction(0,isPaused==0?"Pause":"Resume",pauseResumeAction)
                .addAction(0,"Cancel",cancelRecordAction);


        // Stored in the field so that cancelNotification can tell whether anything has been
        // posted.
        notificationManager= NotificationManagerCompat.from(context);

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Reposts with the stored title and text. Before the first showNotification call, both are
     * still null.
     */
    public void updateNotification(byte isPaused){
        this.showNotification(this.title,this.contentText,isPaused);
    }

    public void cancelNotification(){
        // showNotification has never run, so no notification exists to remove.
        if(notificationManager==null){
            return;
        }
        notificationManager.cancel(this.notificationId);
    }
}
