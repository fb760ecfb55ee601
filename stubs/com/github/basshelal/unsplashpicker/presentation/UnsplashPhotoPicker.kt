// Stand-in for com.github.basshelal.unsplashpicker.presentation.UnsplashPhotoPicker: a searchable grid of Unsplash photos.
package com.github.basshelal.unsplashpicker.presentation

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.github.basshelal.unsplashpicker.data.UnsplashPhoto
import com.google.gson.Gson
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class UnsplashPhotoPicker(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val main = Handler(Looper.getMainLooper())
    private val search = EditText(context)
    private var photos = listOf<UnsplashPhoto>()
    private var searchId = 0
    private var photoSize = PhotoSize.SMALL
    private var photoBy = ""
    private var on = ""
    private var onClick: (UnsplashPhoto, ImageView) -> Unit = { _, _ -> }
    private var onLongClick: (UnsplashPhoto, ImageView) -> Unit = { _, _ -> }
    private val doSearch = Runnable { search(search.text.toString()) }

    private class Cell(val image: ImageView, val credit: TextView, root: FrameLayout) : RecyclerView.ViewHolder(root)

    private val adapter = object : RecyclerView.Adapter<Cell>() {
        override fun getItemCount() = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Cell {
            val root = FrameLayout(context)
            root.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, (160 * resources.displayMetrics.density).toInt())
            val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            val credit = TextView(context).apply { setTextColor(Color.WHITE); setShadowLayer(3f, 0f, 0f, Color.BLACK); textSize = 10f }
            root.addView(image, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            root.addView(credit, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM))
            return Cell(image, credit, root)
        }

        override fun onBindViewHolder(holder: Cell, position: Int) {
            val photo = photos[position]
            Glide.with(holder.image).load(photoSize.url(photo.urls)).into(holder.image)
            holder.credit.text = "$photoBy ${photo.user.name} $on Unsplash"
            holder.itemView.setOnClickListener { onClick(photo, holder.image) }
            holder.itemView.setOnLongClickListener { onLongClick(photo, holder.image); true }
        }
    }

    init {
        orientation = VERTICAL
        search.setSingleLine()
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                main.removeCallbacks(doSearch)
                main.postDelayed(doSearch, 500)
            }
        })
        addView(search, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        addView(RecyclerView(context).also {
            it.layoutManager = GridLayoutManager(context, 2)
            it.adapter = adapter
        }, LayoutParams(MATCH_PARENT, 0, 1f))
    }

    private fun search(query: String) {
        val id = ++searchId
        val base = System.getProperty("unsplash.api.url", "https://api.unsplash.com")
        Thread {
            val found = if (query.isBlank()) null else try {
                val json = get("$base/search/photos?query=${URLEncoder.encode(query, "UTF-8")}&page=1&per_page=30")
                Gson().fromJson(json, Results::class.java)?.results
            } catch (e: Exception) {
                null
            }
            main.post { if (id == searchId) { photos = found ?: emptyList(); adapter.notifyDataSetChanged() } }
        }.start()
    }

    private class Results(val results: List<UnsplashPhoto>?)

    fun setHasSearch(hasSearch: Boolean) = apply { search.visibility = if (hasSearch) VISIBLE else GONE }
    // Opening, selecting and multi-selecting photos are not provided: the app turns them off.
    fun setClickOpensPhoto(opens: Boolean) = this
    fun setLongClickSelectsPhoto(selects: Boolean) = this
    fun setMultipleSelection(multiple: Boolean) = this
    fun setSearchHint(hint: String) = apply { search.hint = hint }
    fun setPhotoByString(photoBy: String) = apply { this.photoBy = photoBy }
    fun setOnString(on: String) = apply { this.on = on }
    fun setPickerPhotoSize(size: PhotoSize) = apply { photoSize = size; adapter.notifyDataSetChanged() }
    fun setOnClickPhoto(onClick: (UnsplashPhoto, ImageView) -> Unit) = apply { this.onClick = onClick }
    fun setOnLongClickPhoto(onLongClick: (UnsplashPhoto, ImageView) -> Unit) = apply { this.onLongClick = onLongClick }

    companion object {
        @JvmStatic
        fun downloadPhotos(photos: List<UnsplashPhoto>) {
            Thread { photos.forEach { p -> p.links.download_location?.let { try { get(it) } catch (e: Exception) {} } } }.start()
        }

        private fun get(url: String): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            System.getProperty("unsplash.access.key")?.let { connection.setRequestProperty("Authorization", "Client-ID $it") }
            return connection.inputStream.bufferedReader().use { it.readText() }
        }
    }
}
