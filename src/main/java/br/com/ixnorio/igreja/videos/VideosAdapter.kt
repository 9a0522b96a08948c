/*
 * Binds a fixed list of videos to item_video rows, each with a title, a rounded cover image loaded
 * by Glide, a formatted date and an optional share control. Tapping the cover calls
 * onClickListener with that row's video. When onShareClickListener is null the share control is
 * hidden on every row; otherwise it is shown and wired to the row's video.
 */
package br.com.ixnorio.igreja.videos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.text.SimpleDateFormat

class VideosAdapter(
    val context: Context,
    val videos: List<Video>,
    val onClickListener: (Video) -> Unit,
    val onShareClickListener: ((Video) -> Unit)?
    ) : RecyclerView.Adapter<VideosAdapter.VideosViewHolder>(), AnkoLogger {

    override fun onBindViewHolder(holder: VideosViewHolder, position: Int) {
        val video = videos[position]
        holder.titulo?.text = video.title
        holder.imagem?.let {
            // CenterCrop runs before RoundedCorners(15), so the corners are rounded on the already
            // cropped image.
            Glide.with(context).load(video.coverLink)
                .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(15)))
                .into(it)
        }
        holder.imagem?.setOnClickListener { onClickListener(video) }
        info("video ${Gson().toJson(video)}")
        // A new SimpleDateFormat is built on each bind, using the pattern from the string
        // resource.
        holder.data?.text = SimpleDateFormat(context.getString(R.string.video_data_format)).format(video.date)
        // Both branches set visibility, so a recycled row never keeps the share state of a
        // previous video.
        onShareClickListener?.let {
            holder.btnCompartilhar!!.setOnClickListener { onShareClickListener.invoke(video) }
            holder.btnCompartilhar.visibility = View.VISIBLE
        } ?: kotlin.run {  holder.btnCompartilhar.visibility = View.GONE }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideosViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_video,parent, false)
        return VideosViewHolder(view)
    }

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * layout again.
     */
    class VideosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val imagem = itemView.findViewById<ImageView>(R.id.imagem)
        val btnCompartilhar = itemView.findViewById<ConstraintLayout>(R.id.content_share)
        val data = itemView.findViewById<TextView>(R.id.data)
    }
}
