/*
 * Binds a list of certificates to cards that show each certificate's name. A tap hands the
 * certificate's URL string to the system as a view intent, so whichever app handles that address
 * opens it.
 */
package com.quaverix.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaverix.event.LocalVariable;
import com.quaverix.event.R;

import java.util.List;

/**
 * One card per certificate of the attendee, showing its name; tapping it opens the certificate's
 * address.
 */
class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.CertificateViewHolder> {
    private final List<LocalVariable.certificateObj> certObj;
    private final Activity activity;

    CertificateAdapter(List<LocalVariable.certificateObj> certObj, Activity activity) {
        this.certObj = certObj;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return certObj.size();
    }

    @Override
    public CertificateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.certificate_cv, viewGroup, false);
        return new CertificateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CertificateViewHolder viewHolder, int i) {
        // Final so the click listener can capture this position's certificate; the listener is set
        // again on each bind because holders are reused for other positions.
        final LocalVariable.certificateObj certificate = certObj.get(i);
        viewHolder.certName.setText(certificate.certName);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does not validate the string; the system chooses the handler, and
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(certificate.certUrl)));
            }
        });
    }

    static class CertificateViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder, so binding only has to set the text.
         */
        TextView certName;

        CertificateViewHolder(View itemView) {
            super(itemView);
            certName = (TextView) itemView.findViewById(R.id.certificate_name_tv);
        }
    }
}
