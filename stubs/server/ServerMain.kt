/*
 * Stand-in for the brokerage's servers: standalone launcher. Starts the server on the port given (default 8765),
 * prints its base URL and every verification code it "sends", and runs until killed.
 */
package com.valderen.mobiletrader.server

object ServerMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8765)
        println("stand-in server: ${server.url}  (trading socket ${server.url.replace("http", "ws")}/ws/v1, quote socket ${server.url.replace("http", "ws")}/openapi/quote/ws/v1)")
        println("point the app at it with -Dmobiletrader.server=${server.url}")
        Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
        Thread.currentThread().join()
    }
}
