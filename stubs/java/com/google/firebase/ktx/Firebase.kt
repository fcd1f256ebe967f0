/* Stand-in for Firebase (stubs/): works locally, as this project calls it; no server is reached. */
package com.google.firebase.ktx

/** The receiver of the Firebase product accessors. */
object Firebase
