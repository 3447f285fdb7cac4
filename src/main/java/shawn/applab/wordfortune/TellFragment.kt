/*
 * Shows the answer page. Until pages 0 to 2 are all done, it lists the steps still to take. Once
 * they are, it sums the thirteen shared slots, reads the sum's parity as the verdict, and shows
 * the question, word and lunar birthday beside it. It refreshes on every resume, which is also how
 * other pages make it redraw through updateTabView.
 */
package shawn.applab.wordfortune

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class TellFragment : Fragment() {

    private lateinit var mainActivity: MainActivity
    private lateinit var tellText: TextView

    private fun updateResultView() {
        // Keeps the texts of pages not yet done. With only page 1 done this gives 長按選擇問題 and
        // 選擇出生日期, joined by 、.
        val todo = TODO_TEXTS.filterIndexed { page, _ -> !mainActivity.isTabDone(page) }
        if (todo.isNotEmpty()) {
            tellText.text = "請先${todo.joinToString("、")}，再來看解答："
            tellText.setTextColor(resources.getColor(R.color.darkDarkGold))
            return
        }
        // These casts assume the adapter's first three pages are these fragment types.
        val questionFragment = mainActivity.getPage(0) as QuestionFragment
        val wordFragment = mainActivity.getPage(1) as WordFragment
        val birthInfoFragment = mainActivity.getPage(2) as BirthInfoFragment

        var sum = 0
        // Slots no page has set keep Java's default 0 and add nothing.
        for (slot in 0..12) {
            sum += mainActivity.getSlotValue(slot)
        }
        // An even sum is good fortune, and a question flagged -1 reads the other way round.
        var lucky = sum % 2 == 0
        if (questionFragment.getSelectedFlag() == -1) {
            lucky = !lucky
        }
        tellText.text = "您的問題：${mainActivity.questionHint}：${mainActivity.questionText}\n" +
                "您的漢字：${wordFragment.getWord()}\n" +
                "您的農曆生日：${birthInfoFragment.getLunarDate()}\n" +
                "解答：${if (lucky) "吉" else "凶"}"
        tellText.setTextColor(Color.BLUE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainActivity = requireActivity() as MainActivity
    }

    override fun onResume() {
        // tellText is already bound here, because onCreateView always runs before onResume.
        updateResultView()
        super.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.tell_page, container, false)
        tellText = rootView.findViewById<TextView>(R.id.txtTell)
        return rootView
    }

    companion object {
        // What is still to do on pages 0, 1 and 2
        private val TODO_TEXTS = arrayOf("長按選擇問題", "輸入漢字", "選擇出生日期")
    }
}
