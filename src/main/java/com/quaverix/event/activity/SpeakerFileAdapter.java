/*
 * Shows a list of speaker files as title rows. Tapping a row opens the file from the public
 * Downloads folder in another app, or offers to download it. The tap handler maps the file's
 * extension to a MIME type and a local file name, then checks that external storage is mounted and
 * that the file is present. If it is present, it finds a viewer, grants it access to a
 * FileProvider URI and starts it; if not, it shows a confirmation dialog that passes the remote
 * path and local name to the callback's downloadFile. The list, the path, the local name and the
 * MIME type are static fields, so every adapter instance and the click and dialog code share them.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;
import com.quaverix.event.service.LocalUtil;

import java.io.File;
import java.util.List;

class SpeakerFileAdapter extends RecyclerView.Adapter<SpeakerFileAdapter.SpeakerFileViewHolder> {

    /**
     * Static, so constructing a new adapter replaces the list seen by every existing holder;
     * holders read it by adapter position on each tap.
     */
    private static List<LocalVariable.speakerFileObj> mSpeakerFileObjs;
    private static final String pdfFormat = "application/pdf";
    private static final String msWordFormat = "application/msword";
    private static final String msPowerPointFormat = "application/vnd.ms-powerpoint";
    /**
     * Written by the tap handler and read later by the download dialog's positive button, which
     * uses whatever values the field holds when it is pressed.
     */
    private static String filePath;
    private static String storageFileName;
    /**
     * An empty value means the extension matched no known case; the tap handler resets it before
     * each switch so an earlier tap's type does not carry over.
     */
    private static String fileTypeForIntent = "";

    EventDetailActivityInterface eventDetailActivityInterface;
    Activity activity;

    /**
     * Assigns the static list through this, so the new list is shared across all instances.
     */
    SpeakerFileAdapter(List<LocalVariable.speakerFileObj> mSpeakerFileObjs, Activity activity){
        this.mSpeakerFileObjs = mSpeakerFileObjs;
        this.activity = activity;
    }

    static class SpeakerFileViewHolder extends RecyclerView.ViewHolder{

        final Context mContext;
        final TextView speakerFileTitle;

        /**
         * The click listeners capture the activity and the callback at creation, so setCallback
         * must run before holders are built; a null callback passed here stays null for this
         * holder.
         */
        SpeakerFileViewHolder(View itemView, final Activity activity, final EventDetailActivityInterface eventDetailActivityInterface){
            super(itemView);

            mContext = itemView.getContext();

            speakerFileTitle = (TextView)itemView.findViewById(R.id.speaker_file_title);
            speakerFileTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.long_click_session_link) , Toast.LENGTH_SHORT);
                    toast.show();
                    return true;
                }
            });
            speakerFileTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at click time, so the row reflects the item bound
                    // now rather than the one bound when the holder was created.
                    final String speakerFileId = mSpeakerFileObjs.get(getAdapterPosition()).speakerFileId;
                    final String speakerFileName = mSpeakerFileObjs.get(getAdapterPosition()).speakerFileName;
                    filePath = mSpeakerFileObjs.get(getAdapterPosition()).speakerFilePath;
                    // Spaces in the remote path are percent-encoded for the download, e.g.
                    // "docs/my talk.pdf" becomes "docs/my%20talk.pdf"; no other character is
                    // changed.
                    filePath = filePath.replaceAll(" ", "%20");
                    // The id prefix keeps files with the same display name apart; e.g. id "12",
                    // name "Intro" and type "PDF" give "12_Intro.pdf".
                    storageFileName = speakerFileId + "_" + speakerFileName;
                    String fileExtension = mSpeakerFileObjs.get(getAdapterPosition()).speakerFileType;
                    fileTypeForIntent = "";
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    // Matching is case sensitive: only "pdf" and "PDF" map to the PDF type. Any
                    // other extension, such as "xlsx", leaves the type empty and the stored name
                    // without a suffix, so an existing file then produces the no-application
                    // toast.
                    switch (fileExtension){
                        case "pptx":
                            intent.setType(msPowerPointFormat);
                            fileTypeForIntent = msPowerPointFormat;
                            storageFileName = storageFileName + ".pptx";
                            break;
                        case "ppt":
                            intent.setType(msPowerPointFormat);
                            fileTypeForIntent = msPowerPointFormat;
                            storageFileName = storageFileName + ".ppt";
                            break;
                        case "pdf":
                            intent.setType(pdfFormat);
                            fileTypeForIntent = pdfFormat;
                            storageFileName = storageFileName + ".pdf";
                            break;
                        case "PDF":
                            intent.setType(pdfFormat);
                            fileTypeForIntent = pdfFormat;
                            storageFileName = storageFileName + ".pdf";
                            break;
                        case "doc":
                            intent.setType(msWordFormat);
                            fileTypeForIntent = msWordFormat;
                            storageFileName = storageFileName + ".doc";
                            break;
                        case "docx":
                            intent.setType(msWordFormat);
                            fileTypeForIntent = msWordFormat;
                            storageFileName = storageFileName + ".docx";
                            break;
                    }

                    // If storage is not mounted, the file is treated as missing and the download
                    // prompt is shown instead.
                    boolean fileAvailability = false;
                    if(isExternalStorageWritable()) {
                        fileAvailability = checkFileAvailability(storageFileName);
                    }

                    if(fileAvailability){
                        if(!fileTypeForIntent.equals("")){
                            // This first intent carries only the type and no data, to test whether
                            // any installed app handles the type before the URI is built.
                            List<ResolveInfo> intentViewer = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if(intentViewer.size() > 0){

                                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                File file = new File(path, storageFileName);

                                // Get URI and MIME type of file
                                Uri uri = FileProvider.getUriForFile(activity, "com.quaverix.event.provider", file);
                                String mime = fileTypeForIntent;

                                // Open file with user selected app
                                Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                                activityIntent.setDataAndType(uri, mime);
                                activityIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Each app that resolves the final intent is granted access to the
                                // URI one by one, in addition to the intent's own flags.
                                grantAllUriPermissions(mContext, activityIntent, uri);
                                activity.startActivity(activityIntent);
                            } else{
                                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT);
                                    toast.show();
                            }
                        } else{
                            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }else{

                        // Reached when the file is absent. Confirming starts a download only if
                        // the network is available; otherwise the tap does nothing, and the
                        // negative button just dismisses the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.confirm_download_caption))
                                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(LocalUtil.isNetworkAvailable(mContext)){
                                            eventDetailActivityInterface.downloadFile(filePath, storageFileName);
                                        }
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });
                        AlertDialog confirmDialog = builder.create();
                        confirmDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Queries the activities matching the intent, which now includes its data URI and type, and
     * grants each package read and write access; an empty result grants nothing.
     */
    private static void grantAllUriPermissions(Context context, Intent intent, Uri uri) {
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    void setCallback(EventDetailActivityInterface eventDetailActivityInterface){
        this.eventDetailActivityInterface = eventDetailActivityInterface;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return mSpeakerFileObjs != null ? mSpeakerFileObjs.size() : 0;
    }

    @Override
    public SpeakerFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View views = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_file_cv, parent, false);
        return new SpeakerFileViewHolder(views, activity, eventDetailActivityInterface);
    }

    @Override
    public void onBindViewHolder(SpeakerFileViewHolder holder, int i) {
        holder.speakerFileTitle.setText(mSpeakerFileObjs.get(i).speakerFileName);
    }

    private static boolean isExternalStorageWritable(){
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts as writable; a read-only mount returns false.
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        }
        return false;
    }

    private static boolean checkFileAvailability(String storageFileName){
        boolean fileAvailability;
        // Looks only in the public Downloads folder under the exact composed name, so a file saved
        // under a different name is reported as missing.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), storageFileName);
        fileAvailability = file.exists();
        return fileAvailability;
    }
}
