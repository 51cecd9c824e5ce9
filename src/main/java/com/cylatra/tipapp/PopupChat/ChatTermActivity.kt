/*
 * Shows a chat consent screen: the text in consentChat goes into a TextView, and two buttons
 * record the user's choice in the shared Session object before closing the activity. Both buttons
 * set Session.isOpenChat to true and differ only in Session.isAgreeConsent, so the choice is
 * passed on through Session rather than as an activity result. attachBaseContext wraps the context
 * for ViewPump, and onCreate sets up the Calligraphy font interceptor using the font path from
 * resources.
 */
package com.cylatra.tipapp.PopupChat

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.service.common.Session

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.jetbrains.anko.AnkoLogger

class ChatTermActivity : AppCompatActivity(), AnkoLogger {

    private var progressDialog: ProgressDialogHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_chat_term)
        progressDialog = ProgressDialogHelper(this)

        // Declining still sets isOpenChat to true. Only isAgreeConsent being false tells it apart
        // from accepting.
        findViewById<Button>(R.id.btnAcceptTermGoBack).setOnClickListener {
            Session.isOpenChat = true
            Session.isAgreeConsent =  false
            finish()
        }

        findViewById<Button>(R.id.btnAcceptTerm).setOnClickListener {
            Session.isOpenChat = true
            Session.isAgreeConsent =  true
            finish()
        }

        // consentChat is initialized when the activity is constructed, so it is already set here
        // even though it is declared below onCreate.
        findViewById<TextView>(R.id.tvLoginAcceptTermDetail).apply {
            text = consentChat
        }

        // The interceptor gives views inflated through the ViewPump-wrapped context the default
        // font from R.string.font. A view can override it with the fontPath attribute.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(resources.getString(R.string.font))
                            .setFontAttrId(R.attr.fontPath).build()
                    )
                )
                .build()
        )

        setRegisterButton(true)

    }

    /**
     * Wrapping the base context routes this activity's view inflation through ViewPump and its
     * interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Looks up the accept button on every call, so it must run after setContentView, since the
     * button comes from that layout.
     */
    fun setRegisterButton(enabled: Boolean){
        val button = findViewById<Button>(R.id.btnAcceptTerm)

        button.isEnabled = enabled

    }

    val consentChat =
        "\tข้าพเจ้าขอแสดงเจตนาต่อบริษัท เอ็กแซมเปิล จำกัด (มหาชน) (“บริษัท”) ในการเก็บรวบรวม ใช้ ข้อมูลส่วนบุคคลของข้าพเจ้า อันได้แก่  ชื่อ นามสกุล ที่อยู่  สถานที่ติดต่อ  เบอร์โทรศัพท์  ข้อมูลที่ใช้ระบุตัวตนทางอิเล็กทรอนิกส์ อันได้ให้ไว้ แก่บริษัทฯ เพื่อวัตถุประสงค์ในการนำส่งข้อมูลข่าวสาร, การนำเสนอผลิตภัณฑ์และ/หรือบริการ, การให้ และ/หรือปรับปรุงบริการ เพื่อการจัดทำกิจกรรมทางการตลาด รายการส่งเสริมการขาย แคมเปญต่างๆ ที่เป็นประโยชน์แก่ลูกค้า ดำเนินการให้ข้อมูลฯ ถูกต้องและเป็นปัจจุบัน รวมทั้งอาจเปิดเผยข้อมูลฯ ให้แก่ผู้ประมวลผล บุคคลอื่นใดที่บริษัทฯเป็นคู่สัญญาหรือ\u2028มีความสัมพันธ์ทั้งภายในและภายนอกประเทศ เพื่อการเสนอผลิตภัณฑ์ใหม่ การพัฒนาผลิตภัณฑ์ การวิจัยผลิตภัณฑ์, วิเคราะห์วิจัยข้อมูล, การประมวลผลในเรื่องที่มีความเกี่ยวข้องกับกิจกรรมนั้นๆ, การบริหารจัดการเรื่องร้องเรียนต่างๆ \n" +
        "\tข้าพเจ้ารับทราบ สิทธิในการขอเข้าถึงและรับสำเนาข้อมูลของตนเองซึ่งอยู่กับบริษัทฯ, สิทธิในการขอรับหรือ\u2028แจ้งโอนข้อมูลของตนเอง, สิทธิในการขอให้บริษัทฯ ลบ หรือทำลาย ระงับการใช้ชั่วคราว หรือแปลงข้อมูลส่วนบุคคลให้อยู่ในรูปแบบข้อมูลที่ไม่สามารถรู้ตัวบุคคลที่เป็นเจ้าของข้อมูลได้ รวมไปถึงการใช้สิทธิร้องเรียนตามที่กฎหมายกำหนด \u2028ในกรณีที่บริษัทไม่ปฏิบัติตามกฎหมายที่เกี่ยวข้องกับการคุ้มครองข้อมูล, สิทธิในการขอให้บริษัทฯ ดำเนินการให้ข้อมูลของตนเองนั้นถูกต้องเป็นปัจจุบัน สมบูรณ์ และไม่ก่อให้เกิดความเข้าใจผิด, สิทธิในการคัดค้านการเก็บรวบรวม ใช้ หรือเปิดเผยข้อมูลส่วนบุคคล หรือเพิกถอนความยินยอม\n" +
        "\tเพื่อเป็นการอำนวยความสะดวกแก่ลูกค้าหรือผู้ใช้บริการ ให้สามารถรับข้อมูลข่าวสารต่างๆ ที่จำเป็น\u2028เพื่อการเสนอสิทธิพิเศษ โปรโมชั่น ผลิตภัณฑ์ของบริษัทฯ ทั้งนี้ บริษัทฯ จะทำการเก็บรวบรวมข้อมูลฯ  เป็นระยะเวลาสิบปี  \n" +
        "\tข้อมูลและช่องทางติดต่อบริษัทเอ็กแซมเปิล จำกัด (มหาชน) เลขที่ 123 ถนนตัวอย่าง แขวงตัวอย่าง    เขตตัวอย่าง กรุงเทพ 10000  โทร 0000, 0-0000-0000 \n" +
        "\t\n"

}
