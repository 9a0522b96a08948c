/*
 * Body that holds the menu items, null when the field is absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.main.ItemMenu

data class ResponseMenu(val menu: List<ItemMenu>?)
