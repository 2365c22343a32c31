// Local stand-in for Amazon DynamoDB, for tests and runs of the app: the npm package dynalite, in memory,
// listening on 127.0.0.1 only. It creates table TIOWidget (hash key locationID, type S) through its own
// HTTP API, waits until the table is ACTIVE, then prints one line "DYNAMODB_PORT <port>" on stdout.
// It exits when its stdin closes (so a parent process that dies takes it down) or on SIGTERM/SIGINT.
//
// Usage: node server.js [port]   (port 0 or none: a free port)

var http = require('http')
var dynalite = require('dynalite')

var HOST = '127.0.0.1'
var TABLE = 'TIOWidget'
var requestedPort = parseInt(process.argv[2] || '0', 10)

function stop () {
  process.exit(0)
}

process.stdin.on('end', stop)
process.stdin.on('close', stop)
process.stdin.resume()
process.on('SIGTERM', stop)
process.on('SIGINT', stop)

// dynalite checks that a request looks signed, not the signature itself: any key works here.
function callDynamoDB (port, operation, body, callback) {
  var payload = JSON.stringify(body)
  var amzDate = new Date().toISOString().replace(/[-:]/g, '').replace(/\.\d+Z$/, 'Z')
  var req = http.request({
    host: HOST,
    port: port,
    method: 'POST',
    path: '/',
    headers: {
      'Content-Type': 'application/x-amz-json-1.0',
      'Content-Length': Buffer.byteLength(payload),
      'X-Amz-Target': 'DynamoDB_20120810.' + operation,
      'X-Amz-Date': amzDate,
      'Authorization': 'AWS4-HMAC-SHA256 Credential=local/' + amzDate.slice(0, 8) +
        '/ap-south-1/dynamodb/aws4_request, SignedHeaders=host;x-amz-date, Signature=local',
    },
  }, function (res) {
    var chunks = []
    res.on('data', function (chunk) { chunks.push(chunk) })
    res.on('end', function () {
      var text = Buffer.concat(chunks).toString()
      if (res.statusCode != 200) return callback(new Error(operation + ' failed: ' + res.statusCode + ' ' + text))
      callback(null, JSON.parse(text))
    })
  })
  req.on('error', callback)
  req.end(payload)
}

function fail (err) {
  console.error(err.stack || String(err))
  process.exit(1)
}

function waitUntilActive (port, callback) {
  callDynamoDB(port, 'DescribeTable', { TableName: TABLE }, function (err, data) {
    if (err) return callback(err)
    if (data.Table.TableStatus == 'ACTIVE') return callback()
    setTimeout(waitUntilActive, 20, port, callback)
  })
}

var server = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 })
server.on('error', fail)
server.listen(requestedPort, HOST, function () {
  var port = server.address().port
  callDynamoDB(port, 'CreateTable', {
    TableName: TABLE,
    AttributeDefinitions: [ { AttributeName: 'locationID', AttributeType: 'S' } ],
    KeySchema: [ { AttributeName: 'locationID', KeyType: 'HASH' } ],
    BillingMode: 'PAY_PER_REQUEST',
  }, function (err) {
    if (err) return fail(err)
    waitUntilActive(port, function (err) {
      if (err) return fail(err)
      process.stdout.write('DYNAMODB_PORT ' + port + '\n')
    })
  })
})
