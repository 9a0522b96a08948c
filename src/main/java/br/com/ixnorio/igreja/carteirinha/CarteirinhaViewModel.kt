/*
 * An AndroidViewModel bound to the Application, with no members of its own.
 */
package br.com.ixnorio.igreja.carteirinha

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class CarteirinhaViewModel(application: Application) : AndroidViewModel(application)
