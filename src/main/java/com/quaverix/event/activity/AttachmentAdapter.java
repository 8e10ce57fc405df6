/*
 * Lists attachments by name and, on a tap, either opens a downloaded copy or offers to download
 * it. The tap builds a local file name from the attachment id, the attachment name and the
 * adapter's type, then picks a MIME type and extension from the attachment type. It looks for that
 * file in the public Downloads directory. If the file exists and an app handles the MIME type, the
 * file is opened through a FileProvider URI granted to the matching apps; otherwise a toast
 * reports that no app supports it. If the file is absent or storage is not mounted, a confirmation
 * dialog hands the escaped URL and file name to the callback's downloadFile when the network is
 * available.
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

class AttachmentAdapter extends
        RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    /**
     * Each adapter instance keeps its own list, type and activity for its holders.
     */
    private List<LocalVariable.attachmentObj> mAttachmentObjs;

    /**
     * Supplies the context for the FileProvider URI and starts the viewer activity.
     */
    private Activity activity;
    /**
     * Part of the stored file name, so the same attachment under different type values maps to
     * different files.
     */
    private String type;
    /**
     * Static and overwritten by every tap in any instance; the download dialog reads filePath and
     * storageFileName when its button is pressed, so it uses the values of the latest tap.
     */
    private static String storageFileName, fileTypeForIntent = "", filePath;
    private static final String msPowerPointFormat = "application/vnd.ms-powerpoint";
    private static final String msWordFormat = "application/msword";
    private static final String pdfFormat = "application/pdf";

    /**
     * Must be set through setCallback before holders are created, because each ViewHolder captures
     * the value passed to its constructor; later changes do not reach existing holders.
     */
    EventDetailActivityInterface eventDetailActivityInterface;

    AttachmentAdapter(List<LocalVariable.attachmentObj> speakerObjs, String mType, Activity mActivity) {
        mAttachmentObjs = speakerObjs;
        type = mType;
        activity = mActivity;
    }

    void setCallback(EventDetailActivityInterface eventDetailActivityInterface) {
        this.eventDetailActivityInterface = eventDetailActivityInterface;
    }
    /**
     * Grants read and write access on the URI to every package whose activity resolves the intent
     * with MATCH_DEFAULT_ONLY.
     */
    private static void grantAllUriPermissions(Context context, Intent intent, Uri uri) {
        List<ResolveInfo> activityList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : activityList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView attachmentTitle;
        final Context mContext;

        ViewHolder(View v, final EventDetailActivityInterface eventDetailActivityInterface) {
            super(v);
            mContext = v.getContext();
            attachmentTitle = (TextView) v.findViewById(R.id.speaker_file_title);
            attachmentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    final String selectedId = mAttachmentObjs.get(adapterPosition).id;
                    final String fileTitle = mAttachmentObjs.get(adapterPosition).attachmentName;
                    filePath = mAttachmentObjs.get(adapterPosition).attachmentURL;
                    // Only spaces are percent-encoded before the URL is handed to downloadFile.
                    filePath = filePath.replaceAll(" ", "%20");
                    // For example, id "7", name "Intro" and type "session" give "7_Intro_session",
                    // and a pdf attachment then adds ".pdf".
                    storageFileName = selectedId + "_" + fileTitle + "_" + type;
                    String fileType = mAttachmentObjs.get(adapterPosition).attachmentType;
                    // Reset so that a type left unmatched by the switch below does not inherit the
                    // MIME type of an earlier tap.
                    fileTypeForIntent = "";
                    Intent attachmentIntent = new Intent(Intent.ACTION_VIEW);
                    // Matching is case-sensitive: "pdf" and "PDF" are accepted but "Pdf" is not.
                    // Both pptx and docx reuse the older ppt and doc MIME types, while keeping
                    // their own file extensions.
                    switch (fileType) {
                        case "pdf":
                            attachmentIntent.setType(pdfFormat);
                            fileTypeForIntent = pdfFormat;
                            storageFileName += ".pdf";
                            break;
                        case "PDF":
                            attachmentIntent.setType(pdfFormat);
                            fileTypeForIntent = pdfFormat;
                            storageFileName += ".pdf";
                            break;
                        case "ppt":
                            attachmentIntent.setType(msPowerPointFormat);
                            fileTypeForIntent = msPowerPointFormat;
                            storageFileName += ".ppt";
                            break;
                        case "pptx":
                            attachmentIntent.setType(msPowerPointFormat);
                            fileTypeForIntent = msPowerPointFormat;
                            storageFileName += ".pptx";
                            break;
                        case "doc":
                            attachmentIntent.setType(msWordFormat);
                            fileTypeForIntent = msWordFormat;
                            storageFileName += ".doc";
                            break;
                        case "docx":
                            attachmentIntent.setType(msWordFormat);
                            fileTypeForIntent = msWordFormat;
                            storageFileName += ".docx";
                            break;
                    }
                    // A storage state other than mounted is treated the same as a missing file,
                    // which leads to the download prompt.
                    boolean isFileAvailable = isExternalStorageWritable() && checkFileAvailability(storageFileName);
                    if (isFileAvailable) {
                        // An unrecognised type shows the toast even when the file exists.
                        if (!fileTypeForIntent.equals("")) {
                            // Checks with the type-only intent whether any viewer exists before a
                            // content URI is built.
                            List<ResolveInfo> resInfoList=mContext.getPackageManager().queryIntentActivities(attachmentIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resInfoList.size() > 0) {
                                File file = new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS), storageFileName);
                                // The authority must match a FileProvider declared for this app,
                                // and the file must lie under a path that provider exposes.
                                Uri uri = FileProvider.getUriForFile(activity, "com.quaverix.event.provider", file);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, fileTypeForIntent);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // setFlags replaces all flags, including the read grant added
                                // above, so the viewer's access comes from the explicit grants
                                // made next.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                grantAllUriPermissions(mContext, intent, uri);
                                activity.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.no_application_support), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Shown for any missing file, including unrecognised types, whose stored
                        // name then has no extension.
                        AlertDialog.Builder downloadConfirmDialog = new AlertDialog.Builder(mContext);
                        downloadConfirmDialog.setMessage(mContext.getString(R.string.confirm_download_caption))
                                .setPositiveButton(mContext.getString(R.string.confirm_download_positive), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Without a network the dialog closes and nothing is
                                        // downloaded.
                                        if (LocalUtil.isNetworkAvailable(mContext)) {
                                            eventDetailActivityInterface.downloadFile(filePath, storageFileName);
                                        }
                                    }
                                })
                                .setNegativeButton(mContext.getString(R.string.confirm_download_negative), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        downloadConfirmDialog.create().show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list.
        int purchaseCount = 0;
        if (mAttachmentObjs != null) {
            purchaseCount = mAttachmentObjs.size();
        }
        return purchaseCount;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AttachmentAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speaker_file_cv, parent,
                false);

        // Hands the current callback to the holder, which keeps it for its lifetime.
        return new ViewHolder(v, eventDetailActivityInterface);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(AttachmentAdapter.ViewHolder holder, int position) {
        holder.attachmentTitle.setText(mAttachmentObjs.get(position).attachmentName);


    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED means readable and writable, so read-only storage counts as not writable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if the file is available in external storage by using filename as key*/
    private static boolean checkFileAvailability(String fname){
        // Same Downloads location the tap handler uses when opening the file, so a true result
        // here means that file can be served.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fname);
        return file.exists();
    }

}
