/*
 * Keeps a RecyclerView item view and the frame layout inside it that holds one popup ad.
 */
package io.adrop.ads

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

internal class PopupAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container: FrameLayout = itemView.findViewById(R.id.adrop_popup_ad_item_container)
}
