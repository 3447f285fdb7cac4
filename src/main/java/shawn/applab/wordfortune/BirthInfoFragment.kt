/*
 * Lets the user pick a birth date, turns it into a LunarDate and hands its year, month and day to
 * MainActivity's slots 1 to 3, then marks page 2 done. bindViews wires the save button to
 * saveBirthDate. That method refreshes this page's text, asks the answer page to refresh, and
 * moves on to that page when help is on. updateResultView picks its text from the activity's done
 * flag, so the saved date appears only after a save.
 */
package shawn.applab.wordfortune

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Calendar

class BirthInfoFragment : Fragment() {

    private lateinit var mainActivity: MainActivity
    private lateinit var birthText: TextView
    private lateinit var datePicker: DatePicker

    /**
     * Null until the first save; getLunarDate depends on it being set.
     */
    private var lunarDate: LunarDate? = null

    private fun bindViews(view: View) {
        birthText = view.findViewById<TextView>(R.id.txtBirth)
        datePicker = view.findViewById<DatePicker>(R.id.dpBirth)
        view.findViewById<Button>(R.id.btnBirthSend).setOnClickListener { saveBirthDate() }
    }

    private fun saveBirthDate() {
        val calendar = Calendar.getInstance()
        // DatePicker months count from 0 just like Calendar's, so they pass through unchanged.
        calendar.set(datePicker.year, datePicker.month, datePicker.dayOfMonth)
        lunarDate = LunarDate(calendar)
        // formatDate gives year/month/day, which fill slots 1, 2 and 3.
        val values = lunarDate!!.formatDate().split("/")
        for (i in values.indices) {
            // A leap month comes back negative, so 2023/-2/1 stores 2023, -2 and 1 in slots 1, 2
            // and 3.
            mainActivity.setSlotValue(i + 1, values[i].toInt())
        }
        // Marked before updateResultView, which reads this flag to choose the saved-date text over
        // the prompt.
        mainActivity.markTabDone(2)
        updateResultView()
        mainActivity.updateTabView(3)
        if (mainActivity.isHelpEnabled) {
            mainActivity.setCurrentPage(3)
        }
    }

    private fun updateResultView() {
        if (mainActivity.isTabDone(2)) {
            birthText.text = "您的農曆生日是：${getLunarDate()}"
            birthText.setTextColor(Color.BLUE)
        } else {
            birthText.text = "請選擇您的出生日期後按儲存："
            birthText.setTextColor(resources.getColor(R.color.darkDarkGold))
        }
    }

    /**
     * Throws NullPointerException if no date has been saved; both callers reach it only once page
     * 2 is marked done.
     */
    fun getLunarDate(): String {
        return lunarDate!!.formatChineseDate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = requireActivity() as MainActivity
    }

    override fun onResume() {
        updateResultView()
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.birth_page, container, false)
        bindViews(rootView)
        return rootView
    }
}
