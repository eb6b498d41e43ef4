/*
 * Shows contract photos from an ImageItem list that is supplied after construction through
 * setPhoLists, each row with an optional delete icon. getView draws a local drawable when the item
 * carries a nonzero photo id, and otherwise loads its URL through UniversalImageLoader. The delete
 * icon reports its row position to the registered CallbackListener. The adapter itself never
 * changes the list; that is left to the listener.
 */
package com.tortalor.ebssign.view.contractmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.model.ImageItem;
import com.tortalor.ebssign.util.UniversalImageLoader;

import java.util.List;

public class ContractPhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageItem> phoLists = null;
    private LayoutInflater mInflater;
    private CallbackListener callbackListener;
    private UniversalImageLoader imageLoader;

    public ContractPhotoAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        imageLoader = new UniversalImageLoader(mContext);
    }

    public List<ImageItem> getPhoLists() {
        return phoLists;
    }

    /**
     * Must be called before the adapter is attached, since getCount and getView read this list
     * without a null check.
     */
    public void setPhoLists(List<ImageItem> phoLists) {
        this.phoLists = phoLists;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageItem pho = phoLists.get(position);
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (convertView == null || viewHolder == null) {
            convertView = mInflater.inflate(R.layout.adapter_contract_photo, null);
            viewHolder = new ViewHolder();
            viewHolder.photoImg = (ImageView) convertView.findViewById(R.id.photoImg);
            viewHolder.delImg = (ImageView) convertView.findViewById(R.id.delImg);

            convertView.setTag(viewHolder);
        }
        // A nonzero resource id wins over the URL. With id 0 the image is fetched from getImgURL,
        // and ic_default_avatar is passed in as the default image.
        if (pho.getPhotoId() != 0) {
            viewHolder.photoImg.setImageResource(pho.getPhotoId());
        } else {
            imageLoader.imgLoader(pho.getImgURL(),
                    viewHolder.photoImg, R.drawable.ic_default_avatar, true);
        }
        // Every item but the last shows the delete icon: with three items, positions 0 and 1 show
        // it and position 2 hides it.
        if (position < phoLists.size() - 1) {
            viewHolder.delImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.delImg.setVisibility(View.GONE);
        }
        // The listener is replaced on each bind so that a recycled row reports the position it
        // shows now, not the one it was created for.
        viewHolder.delImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onDel(position);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return phoLists.size();
    }

    @Override
    public Object getItem(int position) {
        return phoLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {

        private ImageView photoImg;
        private ImageView delImg;

    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public interface CallbackListener {
        void onDel(int position);
    }

}
