/*
 * Builds one user-facing notification from a numeric change and a body template. The constructor
 * picks a fixed title for each NotificationType and, except for tips, formats the magnitude of the
 * change into the body, so getters return finished display text.
 */
package com.obnomex.icon.datamodel;

public class NotificationRecord {
    private int type;
    private int value;
    private int change;
    private String bodyText;
    private String notificationTitle;

    public NotificationType getNotificationType() {
        return notificationType;
    }

    private final NotificationType notificationType;

    public NotificationRecord(int type, int value, int change,  String bodyText , NotificationType notificationType) {
        this.type = type;
        this.value = value;
        // Only the magnitude is kept, so -5 and 5 both produce "5", and the sign is lost to
        // getChange().
        this.change = Math.abs(change);
        this.notificationType = notificationType;

        // Each of the five types sets a title, so the title is never null afterwards. A null
        // notificationType throws NullPointerException here.
        switch (this.notificationType){
            case HR:
                this.notificationTitle = "Heart Rate";
                break;
            case RR:
                this.notificationTitle = "Respiratory Rate";
                break;
            case ATTENTION:
                this.notificationTitle = "Attention";
                break;
            case REWARD:
                this.notificationTitle = "Congrats";
                break;
            case TIP:
                this.notificationTitle = "Tip";
                this.bodyText = bodyText;
                break;

        }

        if (notificationType != NotificationType.TIP) {
            // Treats bodyText as a format string with one argument. For example, "Up by %d bpm"
            // with change -5 becomes "Up by 5 bpm". A null template, or one needing a non-integer
            // argument such as %f, throws here.
            this.bodyText = String.format(bodyText, this.change);
        }
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }
    public enum NotificationType{
        HR,
        RR,
        ATTENTION,
        REWARD,
        TIP
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public int getChange() {
        return change;
    }

    public String getBodyText() {
        return bodyText;
    }
}
