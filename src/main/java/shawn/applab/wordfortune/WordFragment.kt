package shawn.applab.wordfortune

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment

class WordFragment : Fragment() {

    private var editWord: EditText? = null
    private var sendButton: Button? = null
    private var resultView: TextView? = null

    private var mainActivity: MainActivity? = null
    private var database: SQLiteDatabase? = null
    private var dbName: String? = null
    private var tableName: String? = null
    private var rootLayout: FrameLayout? = null

    private var word = ""
    private var hintText = ""

    /**
     * This method loads stored word fortune in database and returns the the contents.
     * @return An integer array containing stored word fortune values.
     * if this word does not exist inside the database records, a -1 will be returned inside the array.
     */
    private val storedValues: IntArray
        get() {
            // The word is bound as a parameter, and the table name comes from the activity.
            val cursor = database!!.rawQuery("select * from $tableName where word = ?", arrayOf(word))
            val storedValues = IntArray(2)
            // When no row is found the result is [-1, 0].
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    storedValues[0] = cursor.getInt(cursor.getColumnIndex("value1"))
                    storedValues[1] = cursor.getInt(cursor.getColumnIndex("value2"))
                } else
                    storedValues[0] = -1
            } else
                storedValues[0] = -1

            cursor.close()
            return storedValues
        }

    private fun bindViews(rootView: View) {
        editWord = rootView.findViewById(R.id.edtWord)
        sendButton = rootView.findViewById(R.id.btnSend)
        resultView = rootView.findViewById(R.id.txtWord)

        sendButton!!.setOnClickListener {
            if (!submitWord())
                return@setOnClickListener

            // Show the stored word.
            resultView!!.text = "您輸入的漢字是："
            resultView!!.setTextColor(Color.BLUE)
            // This puts the trimmed single character back into the field.
            editWord!!.setText(word)
            // When help is on, a successful submit moves to page 2.
            if (mainActivity!!.isHelpEnabled)
                mainActivity!!.setCurrentPage(2)
        }

        editWord!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Every text change, including the setText calls in this class, is copied into
                // word. Clearing editWord therefore also clears the stored word.
                setWord(editWord!!.text.toString())
            }
        })
    }

    private fun updateHintText() {
        // Conditionally display the info after the hint_text.
        val info =
            if (mainActivity!!.questionHint == "") "1.誠心專注的冥想您的問題至少15秒鐘\n" +
                    "2.然後輸入您心中浮出的漢字後按儲存：" else "1.誠心專注的冥想您的《${
                if (mainActivity!!.questionText == "各式難題") "棘手難題"
                else if (mainActivity!!.questionText == "其他") mainActivity!!.questionHint + "問題"
                else if (mainActivity!!.questionHint == "其他") mainActivity!!.questionText + "問題"
                else mainActivity!!.questionHint + "：" + mainActivity!!.questionText + "問題"
            }》至少15秒鐘\n" +
                    "2.然後輸入您心中浮出的漢字後按儲存："

        hintText = info
    }

    /**
     *
     * The method takes byte array input from transformed word and converts to
     * corresponding slot value. The encoding standard is based on UTF-8.
     * @param bytes A byte array containing elements transformed from word.
     * @return Encoded integer slot values
     */
    private fun encodeBytes(bytes: ByteArray): IntArray {
        val encodedBytes = IntArray(2)
        when (bytes.size) {
            1 -> {
                // A single byte is split into nibbles, so 0x41 gives [4, 1].
                encodedBytes[1] = bytes[0].toInt() and 0x0F
                encodedBytes[0] = (bytes[0].toInt() and 0xF0) shr 4
            }
            2 -> {
                // Two-byte characters keep their raw bytes, masked to 0..255.
                encodedBytes[0] = bytes[0].toInt() and 0xFF
                encodedBytes[1] = bytes[1].toInt() and 0xFF
            }
            3, 4 -> {
                // For a three-byte UTF-8 character this rebuilds the high byte of the 16-bit code
                // point from the lead byte's low 4 bits and the top 4 of the second byte's 6
                // payload bits. Bytes E4 B8 AD give code point 0x4E2D, so firstByte = 0x4E = 78.
                val firstByte = (((bytes[0].toInt() and 0x0F) shl 4) or ((bytes[1].toInt() and 0x3F) shr 2)) and 0xFF
                // The low byte of the code point is the second byte's last 2 payload bits above
                // the third byte's 6. For E4 B8 AD this is 0x2D = 45. A four-byte character is
                // read from its first three bytes only.
                val secByte = (bytes[2].toInt() and 0x3F or (bytes[1].toInt() and 0x3F shl 6)) and 0xFF
                encodedBytes[0] = firstByte
                encodedBytes[1] = secByte
            }
            else -> {
                // Empty and longer arrays map to [0, 0].
                encodedBytes[0] = 0
                encodedBytes[1] = 0
            }
        }
        return encodedBytes
    }

    /**
     * Reads the input word, takes its slot values from the db or encodes them,
     * and stores them in the slots.
     * @return True if the word is successfully submitted, false otherwise.
     */
    private fun submitWord(): Boolean {
        word = editWord!!.text.toString()
        if (word == "") {
            Toast.makeText(requireActivity(), "請輸入漢字！", Toast.LENGTH_SHORT).show()
            return false
        }
        // A leading 0 bit in the first or the last byte means a single-byte character at either
        // end, which is not a Chinese letter.
        val bytes = word.toByteArray()
        val leadByte = bytes[0]
        val highBit = (leadByte.toInt() and bytes[bytes.size - 1].toInt()) shr 7 and 0x01
        if (highBit == 0) {
            Toast.makeText(requireActivity(), "輸入錯誤：非漢字！請重新輸入", Toast.LENGTH_SHORT).show()
            editWord!!.setText("")
            return false
        }

        // Keep only the last character.
        val len = word.length
        // Only the last character (both halves of a surrogate pair) is looked up, encoded and stored.
        if (len > 1) word = word.substring(word.offsetByCodePoints(len, -1), len)
        var slotValues: IntArray

        // A -1 in slot 0 marks a word absent from the table. Any other pair is reused as stored,
        // so each word is encoded at most once.
        slotValues = storedValues
        // storedValues checks the database and tries to reuse data there.
        if (slotValues[0] != -1) {
            mainActivity!!.setSlotValue(11, slotValues[0])
            mainActivity!!.setSlotValue(12, slotValues[1])
        } else {
            // If no data found in the database, then encode the bytes
            // and send it to the db and slots.
            slotValues = encodeBytes(word.toByteArray())

            mainActivity!!.setSlotValue(11, slotValues[0])
            mainActivity!!.setSlotValue(12, slotValues[1])
            // The row is written with the values read back from the activity, not with slotValues
            // directly.
            val slotValue11 = mainActivity!!.getSlotValue(11)
            val slotValue12 = mainActivity!!.getSlotValue(12)

            // A new row always has value3 = -1.
            database!!.execSQL(
                "insert into $tableName(word, value1, value2, value3) values(?,?,?,-1)",
                arrayOf<Any>(word, slotValue11.toString(), slotValue12.toString())
            )

        }
        // Tab 1 counts as done only after a successful submit.
        mainActivity!!.markTabDone(1)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mainActivity = requireActivity() as MainActivity
        dbName = mainActivity!!.dbName
        tableName = mainActivity!!.tableName
        // The database is opened once per fragment, under the name the activity supplies, and
        // closed when the fragment is destroyed.
        database = mainActivity!!.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)
    }

    override fun onDestroy() {
        database!!.close()
        super.onDestroy()
    }

    override fun onResume() {
        updateHintText()
        // This case is a newly-created word-page with no word.
        if (!mainActivity!!.isTabDone(1) && (!configChanged || word == "")) {
            resultView!!.text = hintText
            resultView!!.setTextColor(resources.getColor(R.color.darkDarkGold))
            editWord!!.setText("")
        } else {
            // The flag is cleared only here, so it survives a resume that shows the hint.
            if (configChanged) configChanged = false
            resultView!!.text = "您輸入的漢字是："
            resultView!!.setTextColor(Color.BLUE)
            editWord!!.setText(word)
        }

        super.onResume()
    }

    fun getWord(): String {
        return word
    }

    fun showSubmittedWord() {
        updateHintText()
        val status = submitWord()
        if (status) {
            resultView!!.text = "您輸入的漢字是："
            resultView!!.setTextColor(Color.BLUE)
            editWord!!.setText(word)
        }
    }

    fun setWord(word: String) {
        this.word = word
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The inflated page sits inside this FrameLayout so onConfigurationChanged can swap it
        // without replacing the fragment's root view.
        rootLayout = FrameLayout(requireContext())
        // Inflate with a null parent, then add to our container.
        val view = inflater.inflate(R.layout.word_page, null)
        bindViews(view)
        rootLayout!!.addView(view)
        return rootLayout
    }

    @SuppressLint("InflateParams")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Remove old layout.
        rootLayout!!.removeAllViews()
        // Set override stored input.
        configChanged = true

        // Create new inflater.
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflate with null parent.
        val view = inflater.inflate(R.layout.word_page, null)
        // New views need their listeners bound again. The onResume call below refills the text
        // according to configChanged.
        bindViews(view)
        rootLayout!!.addView(view)
        // Restore input text.
        onResume()
    }

    /**
     * @return the text in editWord, or the stored word when no view is bound
     */
    fun getInputText(): String {
        // Before onCreateView binds views, editWord is null and the stored word is returned.
        return if (editWord != null) editWord!!.text.toString() else word
    }

    companion object {
        private var configChanged = false
    }
}
