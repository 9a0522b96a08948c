/*
 * Feeds a list of Country items to a spinner: the closed spinner shows only a flag, while the
 * dropdown rows show flag, name and dial code. Both kinds of view find the flag drawable by name
 * from the country's ISO code through getFlagResource. Dropdown rows are inflated from
 * item_country and then recycled, with a ViewHolder kept in the row's tag so the child views are
 * searched only once. The adapter is built with no list, so countries must be added before the
 * spinner shows any.
 */
package br.com.ixnorio.igreja.utils.PhoneInput

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import br.com.ixnorio.igreja.R
import net.rimoto.intlphoneinput.Country
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

/**
 * SpinnerAdapter listing countries with their flags and dial codes
 */
class MyCountrySpinnerAdapter(context: Context) : ArrayAdapter<Country>(context, 0), org.jetbrains.anko.AnkoLogger {

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context);

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup)
            : View {

        var holder : ViewHolder

        val mConvertView : View

        // A recycled row already carries its ViewHolder in its tag, so only new rows are inflated
        // and searched.
        if (convertView == null) {
            mConvertView = mLayoutInflater.inflate(R.layout.item_country, null);

            holder = ViewHolder()
            holder.mImageView = mConvertView.findViewById(R.id.countryImage) as ImageView;
            holder.mNameView = mConvertView.findViewById(R.id.countryName) as TextView;
            holder.mDialCode = mConvertView.findViewById(R.id.countryCode) as TextView;

            mConvertView.tag = holder
        } else {
            mConvertView = convertView
            holder = convertView.tag as ViewHolder
        }

        val item = getItem(position);

        holder.mImageView?.setImageResource(getFlagResource(item!!));
        holder.mNameView?.setText(item.name);
        // The dial code gets a plus prefix, e.g. dialCode 55 shows as +55.
        holder.mDialCode?.setText(String.format("+%s", item.dialCode));

        return mConvertView
    }

    override fun getView(position: Int, mConvertView: View?, parent: ViewGroup): View {
        var convertView = mConvertView
        val item = getItem(position);

        // The closed view is built in code as a 30 by 30 dp ImageView with 5 dp padding on each
        // side, which leaves a 20 dp square for the flag; a recycled view is cast back to that
        // ImageView.
        if (convertView == null) {
            val imageView = ImageView(context)
            imageView.layoutParams = ViewGroup.LayoutParams(context.dip(30), context.dip(30))
            imageView.setPadding(context.dip(5), context.dip(5), context.dip(5), context.dip(5))
            convertView = imageView
        }

        (convertView as ImageView).setImageResource(getFlagResource(item!!))

        return convertView
    }

    /**
     * ISO 'BR' gives the drawable name country_br, and getIdentifier returns 0 when no drawable
     * has that name.
     */
    private fun getFlagResource(country: Country): Int {
        return context.getResources()
                .getIdentifier("country_" + country.iso.toLowerCase(), "drawable", context.getPackageName());
    }

    /**
     * Caches a dropdown row's three child views, which are all set together when the row is
     * inflated.
     */
    private class ViewHolder {
        internal var mImageView: ImageView? = null
        internal var mNameView: TextView? = null
        internal var mDialCode: TextView? = null
    }
}
