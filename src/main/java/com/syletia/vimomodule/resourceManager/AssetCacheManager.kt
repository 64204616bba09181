/*
 * Decodes movie assets into Movie objects and caches each successful result in a shared map keyed
 * by asset path. getMovieForAssetPath checks the map first and parses only on a miss. Both public
 * methods lock on the object, so a lookup and a clear never run at the same time.
 */
package com.syletia.vimomodule.resourceManager

import android.content.res.AssetManager

import com.flagstone.transform.Movie
import com.syletia.vimomodule.VimoModuleInfo

import java.util.HashMap

object AssetCacheManager {

    val movieCache: MutableMap<String, Movie> = HashMap()

    @Synchronized
    fun getMovieForAssetPath(assetPath: String): Movie? {
        val movie: Movie?

        if (!movieCache.containsKey(assetPath)) {
            // 없는 경우 로딩
            movie = parseMovieAsset(assetPath)

            // A null result is not stored, so a missing or broken asset is parsed again on every
            // request.
            if (movie != null) {
                movieCache[assetPath] = movie
            }
        } else {
            // 캐시에 있는 경우
            movie = movieCache[assetPath]
        }

        return movie
    }

    @Synchronized
    fun clearMovieCache() {
        movieCache.clear()
    }

    private fun parseMovieAsset(assetPath: String): Movie? {
        var movie: Movie? = null

        try {
            val assetManager = VimoModuleInfo.context.getAssets()

            // The stream is closed even when decoding throws, and any exception, including a
            // missing asset, leads to a null return.
            val inputStream = assetManager.open(assetPath, AssetManager.ACCESS_BUFFER)

            movie = Movie()
            try {
                movie.decodeFromStream(inputStream)
            } finally {
                inputStream.close()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            movie = null
        }

        return movie
    }
}
