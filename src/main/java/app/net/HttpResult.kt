package app.net

// Ответ бэкенда: код и тело (Java-код читает поля напрямую)
class HttpResult(@JvmField val code: Int, @JvmField val body: String)
