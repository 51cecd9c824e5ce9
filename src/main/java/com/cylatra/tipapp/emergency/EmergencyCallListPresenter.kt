/*
 * Holds the emergency numbers the screen dials from and subscribes to RxBus while the screen is
 * visible. The list is filled once at construction, in a fixed order that the activity's row order
 * must follow. start registers this presenter with RxBus and stop unregisters it, so the activity
 * calls them in onStart and onStop.
 */
package com.cylatra.tipapp.emergency

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import org.jetbrains.anko.AnkoLogger

class EmergencyCallListPresenter(view: EmergencyCallListContractor.View) : CylatraActivityPresenter<EmergencyCallListContractor.View>(view), EmergencyCallListContractor.Presenter, AnkoLogger {

    companion object {
        fun createPresenter(view: EmergencyCallListContractor.View): EmergencyCallListPresenter {
            return EmergencyCallListPresenter(view)
        }
    }

    private val dataLists: ArrayList<EmergencyListData> = arrayListOf()

    init {

        // The order of these entries decides which number each visible row dials, so a reorder
        // here must be matched in the activity's rows.
        dataLists.add(EmergencyListData("1736", "ทิพยประกันภัย"))
        dataLists.add(EmergencyListData("191", "แจ้งเหตุด่วน-เหตุร้ายทุกชนิด"))
        dataLists.add(EmergencyListData("199", "แจ้งอัคคีภัย สัตว์เข้าบ้าน"))
        dataLists.add(EmergencyListData("1543", "การทางพิเศษแห่งประเทศไทย"))
        dataLists.add(EmergencyListData("1155", "สายด่วนตำรวจท่องเที่ยว"))
        dataLists.add(EmergencyListData("1192", "ศูนย์ปราบปรามการโจรกรรมรถยนต์ รถจักรยานยนต์"))
        dataLists.add(EmergencyListData("1195", "กองปราบปราม"))
        dataLists.add(EmergencyListData("1669", "สถาบันการแพทย์ฉุกเฉินแห่งชาติ"))

    }

    override fun getDataList(): List<EmergencyListData> {
        // Returns the backing list itself, typed read-only, and never null even though the
        // interface allows null.
        return dataLists
    }

    override fun start() {
        super.start()

        // Registered here and removed in stop, so each start needs a matching stop.
        RxBus.get().register(this)

    }

    override fun stop() {
        super.stop()

        RxBus.get().unregister(this)

    }


}
