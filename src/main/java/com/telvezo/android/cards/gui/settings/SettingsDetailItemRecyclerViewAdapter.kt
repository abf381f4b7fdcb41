/*
 * Binds each item of the section to a recycled row. The item's default value picks the control,
 * and its listener writes straight into item.value. Every row holds both controls and hides one.
 * Since rows are reused, each bind clears both old listeners, shows the stored value, and only
 * then attaches the new listener.
 */
package com.telvezo.android.cards.gui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.telvezo.android.cards.databinding.FragmentSettingsDetailItemBinding
import com.telvezo.android.cards.startupmanager.modules.settings.model.SettingsModelSection

/**
 * One row per setting of [model], with the control that changes it: a switch for an on/off setting,
 * a choice among its values otherwise (numbers are stored as numbers). A change is saved at once.
 */
class SettingsDetailItemRecyclerViewAdapter(
    private val model: SettingsModelSection,
    private val context: Context,
    private val activity: FragmentActivity,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(val binding: FragmentSettingsDetailItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(FragmentSettingsDetailItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = model.items[position]
        /**
         * This cast cannot fail, because onCreateViewHolder creates nothing but this ViewHolder.
         */
        val binding = (holder as ViewHolder).binding
        /**
         * A Boolean default makes the row a switch; any other default type gets the choice list.
         */
        val isSwitch = item.defaultValue is Boolean
        binding.label.text = item.localizedLabel
        binding.switchControl.visibility = if (isSwitch) View.VISIBLE else View.GONE
        binding.choiceControl.visibility = if (isSwitch) View.GONE else View.VISIBLE
        // Listeners go before the stored value is shown, so showing it saves nothing.
        binding.switchControl.setOnCheckedChangeListener(null)
        binding.choiceControl.onItemSelectedListener = null
        if (isSwitch) {
            binding.switchControl.isChecked = item.value as Boolean
            binding.switchControl.setOnCheckedChangeListener { _, isChecked -> item.value = isChecked }
        } else {
            // A new adapter is built on every bind, because a recycled row may still hold another
            // item's choices.
            binding.choiceControl.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, item.choices)
            // The stored value is looked up by its string form, so a numeric value must match one
            // choice's text.
            binding.choiceControl.setSelection(item.choices.indexOf(item.stringValue))
            binding.choiceControl.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                    // A Spinner can report the selection made by setSelection after the listener
                    // is attached. The comparison keeps that report, or picking the same entry
                    // again, from saving anything.
                    if (item.choices[index] != item.stringValue) item.value = item.choices[index]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    override fun getItemCount(): Int = model.items.size
}
