// Stand-in for com.github.basshelal.unsplashpicker.data.UnsplashPhoto: the parts of an Unsplash API photo the app reads.
package com.github.basshelal.unsplashpicker.data

import java.io.Serializable

class UnsplashPhoto(val id: String, val urls: UnsplashUrls, val user: UnsplashUser, val links: UnsplashLinks) : Serializable

class UnsplashUrls(val thumb: String?, val small: String?, val regular: String?, val full: String?) : Serializable

class UnsplashUser(val name: String, val portfolio_url: String?, val links: UnsplashUserLinks) : Serializable

class UnsplashUserLinks(val self: String) : Serializable

class UnsplashLinks(val download_location: String?) : Serializable
