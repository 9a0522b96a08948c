/*
 * Wraps the video list from the API, which may be null.
 */
package br.com.ixnorio.igreja.videos

data class ResponseVideos(val videos: List<Video>?)
