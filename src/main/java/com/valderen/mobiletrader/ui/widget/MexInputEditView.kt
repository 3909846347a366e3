/*
 * A vertical LinearLayout that inflates one input row, made of a text field with eye, error and
 * clear icons, and adds a hint line under it when an error hint is given in XML. The two-argument
 * constructor builds everything: the three-argument one sets the default hint colour, initViews
 * inflates and wires the row, and then styleable attributes set the hint, the optional hint line
 * and the input type. A text watcher keeps the clear and eye icons in step with the text.
 * showError and setHintVisible switch the error look through the row's selected state and the hint
 * line's colour.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.clearEditText
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
class MexInputEditView : LinearLayout {
  private lateinit var root: View
  private lateinit var edit: EditText
  private lateinit var eyeIcon: ImageView
  private lateinit var errorIcon: ImageView
  private lateinit var clearIcon: ImageView
  private var hintView: TextView? = null

  /**
   * Default grey is set by the three-argument constructor; it is replaced by the attribute colour
   * only when an error hint text is present.
   */
  private var hintColor = 0
  /**
   * Only input type 3 sets this, so only that type ever shows the eye icon.
   */
  private var passwordMode = false
  private val errorColor = ContextCompat.getColor(context, R.color.red)

  /**
   * Added after the row, so it sits below it; it starts hidden until showError or setHintVisible
   * reveals it.
   */
  private fun addHintView(hintText: String) {
    hintView = TextView(context)
    hintView!!.text = hintText
    hintView!!.gravity = Gravity.END
    hintView!!.setTextColor(hintColor)
    addView(hintView)
    hintView?.hide()
  }

  private fun initViews() {
    orientation = VERTICAL
    val layoutInflater = LayoutInflater.from(context)
    // Inflated without a parent, so the row gets explicit params here: full width and the
    // big-button height.
    root = layoutInflater.inflate(R.layout.view_input_check, null)
    addView(root, LayoutParams(LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelSize(R.dimen.big_btn_height)))
    edit = root.findViewById(R.id.input_edit)
    // Gives each instance's field its own id, so several of these views on one screen don't share
    // the layout id when state is saved.
    edit.id = View.generateViewId()
    eyeIcon = root.findViewById(R.id.input_show_hide)
    errorIcon = root.findViewById(R.id.input_error_ok)
    clearIcon = root.findViewById(R.id.input_clear)

    edit.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        updateClearVisibility()
        updateEyeVisibility()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })
    eyeIcon.setOnClickListener {
      // Activated means the text is shown in clear; each tap flips between masked and clear.
      if (eyeIcon.isActivated) {
        eyeIcon.isActivated = false
        edit.transformationMethod = PasswordTransformationMethod()
      } else {
        eyeIcon.isActivated = true
        edit.transformationMethod = HideReturnsTransformationMethod()
      }
      // Swapping the transformation can move the cursor, so it is put back at the end of the text.
      edit.setSelection(edit.length())
    }

    clearIcon.setOnClickListener {
      edit.clearEditText()
    }

    errorIcon.hide()
    eyeIcon.hide()
    clearIcon.hide()
  }

  /**
   * With show true, iconKeep true shows the error icon and keeps the hint hidden, though
   * recoloured red; iconKeep false also selects the row and shows the hint in red. With show
   * false, iconKeep is not read.
   */
  fun showError(show: Boolean, iconKeep: Boolean = true) {
    if (show) {
      errorIcon.show()
      root.isSelected = !iconKeep
      hintView?.let {
        it.visibility = if (iconKeep) View.GONE else View.VISIBLE
        it.setTextColor(errorColor)
      }
    } else {
      errorIcon.hide()
      hintView?.hide()
      root.isSelected = false
    }
  }

  /**
   * The colour is applied only when showing: error picks red, and otherwise the hint colour.
   */
  fun setHintVisible(visible: Boolean, error: Boolean) {
    hintView?.let {
      it.visibility = if (visible) View.VISIBLE else View.GONE
      if (visible) {
        it.setTextColor(if (error) errorColor else hintColor)
      }
    }
  }

  fun getText() = edit.getTextString();

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    initViews()
    if (attrs == null) {
      return
    }

    val attrArray = context.obtainStyledAttributes(attrs, R.styleable.MexInputEditView)
    // The indices are positions in the MexInputEditView styleable array: 2 is the field hint, 0
    // the error hint text, 1 its colour and 3 the input type.
    edit.hint = attrArray.getString(2)
    edit.setHintTextColor(ContextCompat.getColor(context, R.color.grey8))
    val errorHintText = attrArray.getString(0)
    if (!errorHintText.isNullOrEmpty()) {
      hintColor = attrArray.getColor(1, hintColor)
      addHintView(errorHintText)
    }

    when (attrArray.getInt(3, 0)) {
      1 -> {
        // Type 1 combines the password and visible-password variations without enabling the eye
        // toggle; sans-serif replaces the monospace face that password types default to.
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        edit.typeface = Typeface.SANS_SERIF
      }
      2 -> {
        edit.inputType = InputType.TYPE_CLASS_NUMBER
      }
      3 -> {
        passwordMode = true
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        edit.typeface = Typeface.SANS_SERIF
      }
      else -> edit.inputType = InputType.TYPE_CLASS_TEXT
    }

    // Recycled once all four attributes are read; no attribute may be read after this.
    attrArray.recycle()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    hintColor = ContextCompat.getColor(context, R.color.grey8)
  }

  fun  updateClearVisibility() {
    // Runs on each text change, but focus changes alone don't run it from within this class. For
    // example, a focused field holding "a" shows the icon, while an unfocused one hides it.
    val showVisible = edit.hasFocus() && edit.text.isNotEmpty()
    clearIcon.visibility = if (showVisible) View.VISIBLE else View.GONE
  }

  private fun updateEyeVisibility() {
    val showVisible = passwordMode && edit.text.isNotEmpty()
    eyeIcon.visibility = if (showVisible) View.VISIBLE else View.GONE
  }

  fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) =
      edit.setOnEditorActionListener(listener)

  fun setImeOptions(imeOptions: Int) {
    edit.imeOptions = imeOptions
  }

  fun setOnEditFocusChangeListener(listener: View.OnFocusChangeListener) {
    edit.onFocusChangeListener = listener
  }

  // The names callers use for the members above.
  fun setInputFocusListener(listener: View.OnFocusChangeListener) = setOnEditFocusChangeListener(listener)

  fun setInputFocusChangeListener(listener: View.OnFocusChangeListener) = setOnEditFocusChangeListener(listener)

  /** The field takes the focus, not this row, so a focus listener is the field's. */
  override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
    edit.onFocusChangeListener = listener
  }

  fun getInputText() = getText()

  /**
   * Renamed for the JVM because the property's default getter name would clash with getText().
   */
  @get:JvmName("textValue") val text get() = getText()

  /**
   * Hiding ignores iconKeep, so any value gives the same result.
   */
  fun clearError(iconKeep: Boolean) = showError(false, iconKeep)

  fun showHint(visible: Boolean, error: Boolean) = setHintVisible(visible, error)

  fun setText(txt: String) {
    // Goes through the text watcher, so the clear and eye icons update.
    edit.setText(txt)
  }
}
