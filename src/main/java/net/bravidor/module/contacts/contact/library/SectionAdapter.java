package net.bravidor.module.contacts.contact.library;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into sections, each with a header that SectionDecoration draws above
 * the section's first row and keeps at the top while the section scrolls. Rows with the same
 * header id form one section; a negative id means the row has no header.
 */
public interface SectionAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
